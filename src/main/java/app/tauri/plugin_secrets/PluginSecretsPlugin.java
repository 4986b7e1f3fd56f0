/*
 * Stores string secrets per namespace in the app's no-backup files directory. Each value is
 * encrypted with AES-GCM under an Android Keystore key whose alias is built from the SHA-256 hex
 * of the namespace. The single command access dispatches on the "operation" argument: clear,
 * delete, get, set, or compare (set only if the stored value matches "expected"). Entry files are
 * named by the SHA-256 hex of the key, and that key string is also fed to GCM as additional
 * authenticated data. A file copied under another entry's name therefore fails its tag check
 * instead of decrypting. Each file holds a 12-byte IV followed by ciphertext and tag.
 */
package app.tauri.plugin_secrets;

import android.app.Activity;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

@TauriPlugin
public final class PluginSecretsPlugin extends Plugin {

  public final Activity activity;

  public PluginSecretsPlugin(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  /**
   * Returns the 64-character lowercase hex SHA-256 of input encoded with Charsets.UTF_8, giving
   * fixed-length names for directories, files and key aliases whatever the input length.
   */
  public static String sha256Hex(String input) throws IOException, NoSuchAlgorithmException {
    // 1. 获取 SHA-256 摘要实例
    java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");

    // 2. 计算哈希值（直接返回 32 字节数组）
    byte[] hashBytes = digest.digest(input.getBytes(Charsets.UTF_8));

    // 3. 每个字节转为两位十六进制后拼接
    StringBuilder builder = new StringBuilder();
    for (byte b : hashBytes) {
      // For a Byte argument %x formats the unsigned value, so -1 becomes "ff" and 10 becomes "0a",
      // two characters per byte.
      builder.append(String.format("%02x", b));
    }
    return builder.toString();
  }

  /**
   * Returns null for an entry that was never written; any other read, key or tag failure
   * propagates as an exception.
   */
  public static String decrypt(AtomicFile file, KeyStore keyStore, String keyAlias, String aad) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] encryptedData = null;
    try {
      encryptedData = file.readFully();
    } catch (FileNotFoundException e) {
      // Absence is decided only when both the base file and its AtomicFile ".bak" backup are
      // missing; otherwise the original exception is rethrown.
      if (!file.getBaseFile().exists() && !new File(file.getBaseFile().getPath() + ".bak").exists()) {
        return null;
      }
      throw e;
    }
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // The key is looked up fresh each call, so after clear deletes the alias this returns null and
    // init fails.
    Key key = keyStore.getKey(keyAlias, null);
    // 数据格式：前 12 字节为 IV，其后为密文
    if (12 > encryptedData.length) {
      throw new IndexOutOfBoundsException("toIndex (12) is greater than size (" + encryptedData.length + ").");
    }
    // The tag length of 128 bits must match what the Keystore cipher produced on encryption; e.g.
    // a 33-byte file splits into a 12-byte IV and 21 bytes of a 5-byte ciphertext plus 16-byte
    // tag.
    cipher.init(
      Cipher.DECRYPT_MODE,
      key,
      new GCMParameterSpec(128, Arrays.copyOfRange(encryptedData, 0, 12))
    );
    // The AAD must equal the key string used at encryption, otherwise doFinal throws
    // AEADBadTagException.
    cipher.updateAAD(aad.getBytes(Charsets.UTF_8));
    // REPORT makes undecodable plaintext throw a CharacterCodingException instead of silently
    // substituting replacement characters.
    String value = Charsets.UTF_8.newDecoder()
      .onMalformedInput(CodingErrorAction.REPORT)
      .onUnmappableCharacter(CodingErrorAction.REPORT)
      .decode(ByteBuffer.wrap(cipher.doFinal(encryptedData, 12, encryptedData.length - 12)))
      .toString();
    return value;
  }

  @Command
  public final synchronized void access(Invoke invoke) {
    try {
      JSObject args = invoke.getArgs();

      String namespaceHash = sha256Hex(args.getString("namespace"));
      // The namespace hash becomes a subdirectory name, so clear can remove every entry of one
      // namespace by deleting that directory.
      File namespaceDir = new File(this.activity.getNoBackupFilesDir(), "plugin-secrets/" + namespaceHash);
      String keyAlias = "tau.plugin-secrets." + namespaceHash;
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      // AndroidKeyStore must be loaded with a null parameter before aliases can be queried or
      // read.
      keyStore.load(null);

      String operation = args.getString("operation");

      JSObject response = new JSObject();

      if (operation.equals("clear")) {
        // Clear fails only when the helper returns false and the directory still exists; an
        // already absent directory counts as cleared.
        if (!FilesKt.deleteRecursively(namespaceDir) && namespaceDir.exists() /* 删除后命名空间目录仍存在时，认为此 clear 操作失败 */) {
          throw new IllegalStateException("清除凭据失败");
        }
        if (keyStore.containsAlias(keyAlias)) {
          keyStore.deleteEntry(keyAlias);
        }
      } else {
        String key = args.getString("key");

        AtomicFile file = new AtomicFile(new File(namespaceDir, sha256Hex(key)));

        switch (operation) {
          case "delete": {
            file.delete();
            if (file.getBaseFile().exists()) {
              throw new IllegalStateException("删除凭据失败");
            }
            break;
          }

          case "get": {
            String value = decrypt(file, keyStore, keyAlias, key);
            // For an absent entry "value" is left out of the response rather than set to null.
            if (value != null) response.put("value", value);
            break;
          }

          case "set":
          case "compare":
            if (operation.equals("compare")) {
              // A null or missing "expected" means the write applies only when no entry exists,
              // since decrypt returns null then.
              String current = !args.isNull("expected") ? args.getString("expected") : null;
              if (!Objects.equals(decrypt(file, keyStore, keyAlias, key), current)) {
                response.put("applied", false);
                // On mismatch nothing is written and the call ends here with applied false.
                invoke.resolve(response);
                return;
              }
            }

            String value = args.getString("value");

            // The key is created lazily on the first write to a namespace; a missing alias or a
            // non-secret entry both lead to generation.
            Key storedKey = keyStore.getKey(keyAlias, null);
            SecretKey key_ = storedKey instanceof SecretKey
                                 ? (SecretKey)storedKey
                                 : null;
            if (key_ == null) {
              KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
              // Keystore keys require randomized encryption by default, so the IV is never
              // supplied and is instead read back from the cipher.
              keyGenerator.init(new KeyGenParameterSpec.Builder(
                  keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                    .build());
              key_ = keyGenerator.generateKey();
            }

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key_);
            cipher.updateAAD(key.getBytes(Charsets.UTF_8));
            byte[] iv = cipher.getIV();
            byte[] encryption = cipher.doFinal(value.getBytes(Charsets.UTF_8));

            // Layout is IV followed by ciphertext with tag, e.g. a 12-byte IV and a 5-byte value
            // give 12 + 5 + 16 = 33 bytes, matching decrypt's 12-byte split.
            byte[] data = Arrays.copyOf(iv, iv.length+encryption.length);
            System.arraycopy(encryption, 0, data, iv.length, encryption.length);

            if (!(namespaceDir.isDirectory() || namespaceDir.mkdirs())) {
                throw new IllegalStateException("创建凭据目录失败");
            }
            FileOutputStream stream = file.startWrite();
            try {
              stream.write(data);
              // Syncing the descriptor before finishWrite makes the data durable before the backup
              // is dropped.
              stream.getFD().sync();
              file.finishWrite(stream);
              if (operation.equals("compare")) {
                // Compare reads the written file back and fails unless it decrypts to exactly the
                // new value.
                String newCurrent = decrypt(file, keyStore, keyAlias, key);
                if (!Objects.equals(newCurrent, value)) {
                  throw new IllegalStateException("安全存储写入核验失败");
                }
                response.put("applied", true);
              }
            } catch (Exception e) {
              file.failWrite(stream);
              throw e;
            }
            break;

          default:
            throw new IllegalStateException("无效的凭据操作");
        }
      }

      invoke.resolve(response);
    } catch (Exception e) {
      // Only the exception's simple class name is passed on, e.g. "AEADBadTagException", with null
      // as the second argument.
      invoke.reject(e.getClass().getSimpleName());
    }
  }

}

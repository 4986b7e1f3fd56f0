/*
 * Runs one of five deferred jobs chosen by kind, each casting target and argument to the types
 * that job needs. Kind 0 hands a typeface to a callback. Kind 1 fires a "delivered" event from a
 * reminder entry. Kind 2 queues an update task on a host's executor. Kind 3 copies a share
 * intent's subject, text and attachments into a fresh cache directory, writes a manifest there and
 * signals the UI. Any other kind runs a command and then advances a serial executor.
 */
package app.tauri.dispatch;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;

import app.tauri.local_notify.LocalNotifyPlugin;
import app.tauri.local_notify.ReminderEntry;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import app.ui.UpdateRequest;
import app.ui.UpdateTask;

import com.velmeren.tau_mobile.IncomingShareRunnable;
import com.velmeren.tau_mobile.MainActivity;

import compat.IntentCompatApi33;

import fileio.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

import tasks.SerialExecutor;
import tasks.TaskHost;

/**
 * Runnable that performs one of several deferred tasks, selected by {@code kind}.
 */
public final class TaskRunnable implements Runnable {
  /**
   * Values 0 to 3 pick a specific job; any other value falls to the serial-executor job.
   */
  public final int kind;
  /**
   * Its type depends on kind, and the casts in run throw ClassCastException on a mismatch.
   */
  public final Object target;
  public final Object argument;

  public TaskRunnable(int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    // Whatever a job throws is rethrown unwrapped through sneakyThrow, so checked exceptions leave
    // run unchanged.
    try {
      switch (kind) {
        case 0 -> ((TypefaceCallback) target).onTypeface((Typeface) argument);
        case 1 -> {
          Plugin plugin = (LocalNotifyPlugin) target;
          ReminderEntry entry = (ReminderEntry) argument;
          // The entry's JSON is turned into a string and parsed into the event payload.
          plugin.trigger("delivered", new JSObject(entry.toJson().toString()));
        }
        case 2 -> {
          TaskHost holder = (TaskHost) target;
          UpdateRequest value = (UpdateRequest) argument;
          holder.executor.execute(new UpdateTask(value, holder));
        }
        case 3 -> {
          Intent incoming = (Intent) target;
          MainActivity activity = (MainActivity) argument;
          File directory = null;
          try {
            String rawSubject = incoming.getStringExtra(Intent.EXTRA_SUBJECT);
            // A subject that is blank after trimming becomes null, so it is left out of the
            // manifest; text below is handled the same way.
            String subject = rawSubject == null ? null : StringsKt.trim(rawSubject).toString();
            if (subject != null && subject.isEmpty()) subject = null;
            CharSequence rawText = incoming.getCharSequenceExtra(Intent.EXTRA_TEXT);
            String text = rawText == null ? null : StringsKt.trim(rawText.toString()).toString();
            if (text != null && text.isEmpty()) text = null;
            // ACTION_SEND carries at most one stream; any other action is read as a list of
            // streams.
            boolean isSend = Intrinsics.areEqual(incoming.getAction(), Intent.ACTION_SEND);
            List<Uri> sharedUris = CollectionsKt.emptyList();
            if (isSend) {
              Uri single;
              // API 33 and above use the typed extra lookup; older releases use the untyped call.
              if (Build.VERSION.SDK_INT >= 33) {
                single = IntentCompatApi33.getStreamUri(incoming);
              } else {
                single = (Uri) incoming.getParcelableExtra(Intent.EXTRA_STREAM);
              }
              if (single != null) sharedUris = CollectionsKt.listOf(single);
            } else {
              ArrayList<Uri> streams;
              if (Build.VERSION.SDK_INT >= 33) {
                streams = IntentCompatApi33.getStreamUris(incoming);
              } else {
                streams = incoming.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
              }
              if (streams != null) {
                ArrayList<Uri> nonNull = new ArrayList<>();
                // Null entries are dropped so that later indexes and counts refer only to real
                // URIs.
                for (Uri streamUri : streams) {
                  if (streamUri != null) nonNull.add(streamUri);
                }
                sharedUris = nonNull;
              }
            }
            // With nothing to share, this returns without creating a directory or posting any UI
            // signal.
            if (subject == null && text == null && sharedUris.isEmpty()) return;
            File shareRoot = new File(activity.getCacheDir(), "incoming-share");
            shareRoot.mkdirs();
            // Older shares are pruned before the new directory is added.
            MainActivity.pruneIncomingShares(shareRoot);
            // A random UUID gives each share its own directory.
            directory = new File(shareRoot, UUID.randomUUID().toString());
            directory.mkdirs();
            JSONArray files = new JSONArray();
            int failedCount = 0;
            // At most 14 attachments are copied.
            List<Uri> copyable;
            // For example, 20 URIs copy only the first 14, and truncatedCount later reports 6.
            if (sharedUris.size() > 14) {
              ArrayList<Uri> head = new ArrayList<>(14);
              for (Uri uri : sharedUris) {
                head.add(uri);
                if (head.size() == 14) break;
              }
              int headSize = head.size();
              if (headSize == 0) {
                copyable = CollectionsKt.emptyList();
              } else if (headSize == 1) {
                copyable = CollectionsKt.listOf(head.get(0));
              } else {
                copyable = head;
              }
            } else {
              copyable = CollectionsKt.toList(sharedUris);
            }
            // The index prefix keeps local names distinct, so two files named a.jpg become 0_a.jpg
            // and 1_a.jpg.
            int index = 0;
            for (Uri uri : copyable) {
              File localFile = null;
              try {
                activity.verifyContentUri(uri);
                ContentResolver resolver = activity.getContentResolver();
                String mimeType = resolver.getType(uri);
                // The MIME type falls back from the provider to the intent's type, then to an
                // empty string.
                if (mimeType == null) mimeType = incoming.getType();
                if (mimeType == null) mimeType = "";
                String originalName = activity.resolveFileName(uri, mimeType);
                String localName = index + "_" + originalName;
                localFile = new File(directory, localName);
                // Size reported by the provider; any failure while looking it up means unknown.
                Long declaredBytes = null;
                try {
                  Cursor cursor = activity.getContentResolver().query(
                    uri, new String[] { OpenableColumns.SIZE }, null, null, null);
                  if (cursor != null) {
                    try {
                      if (cursor.moveToFirst() && !cursor.isNull(0)) declaredBytes = cursor.getLong(0);
                    } finally {
                      cursor.close();
                    }
                  }
                } catch (Throwable ignored) {
                  declaredBytes = null;
                }
                // An unknown size counts as 0, so the stream is always copied and measured.
                long declaredSize = declaredBytes == null ? 0L : declaredBytes;
                // A declared size above 52,428,800 bytes (50 MiB) skips the copy, leaves an empty
                // file and keeps the declared size in the entry.
                if (declaredSize > 50L * 1024L * 1024L) {
                  FilesKt.writeBytes(localFile, new byte[0]);
                } else {
                  InputStream input = activity.getContentResolver().openInputStream(uri);
                  if (input == null) throw new IllegalStateException("无法读取分享附件");
                  long copied = 0;
                  try (input; FileOutputStream sinkStream = new FileOutputStream(localFile)) {
                    byte[] buffer = new byte[16 * 1024];
                    // Each read is capped at the bytes left under the limit: with 1,000 left, at
                    // most 1,000 are read.
                    while (copied < 50L * 1024L * 1024L) {
                      int n = input.read(buffer, 0,
                        (int) Math.min(buffer.length, 50L * 1024L * 1024L - copied));
                      if (n < 0) break;
                      sinkStream.write(buffer, 0, n);
                      copied += n;
                    }
                    // One more byte tells whether the source exceeds the limit.
                    if (copied >= 50L * 1024L * 1024L && input.read() >= 0) copied++;
                  }
                  // A source larger than the limit is replaced with an empty file, while its size
                  // is reported as limit + 1.
                  if (copied > 50L * 1024L * 1024L) FilesKt.writeBytes(localFile, new byte[0]);
                  // The entry reports the larger of the provider's size and the measured byte
                  // count.
                  declaredSize = Math.max(declaredSize, copied);
                }
                JSONObject entry = new JSONObject();
                entry.put("fileName", originalName);
                entry.put("mimeType", mimeType);
                // Only the bare name is stored, so the path is relative to this share's directory.
                entry.put("localPath", localFile.getName());
                entry.put("size", declaredSize);
                files.put(entry);
              } catch (Exception error) {
                if (localFile != null) localFile.delete();
                failedCount++;
                Log.w("TauShare", "分享附件读取失败: " + error.getClass().getSimpleName());
              }
              index++;
            }
            JSONObject manifest = new JSONObject();
            if (subject != null) manifest.put("subject", subject);
            if (text != null) manifest.put("text", text);
            manifest.put("files", files);
            manifest.put("failedCount", failedCount);
            manifest.put("truncatedCount", Math.max(0, sharedUris.size() - 14));
            // Writing to a temporary file and renaming it means manifest.json only ever shows up
            // complete.
            File tempManifest = new File(directory, "manifest.tmp");
            String manifestText = manifest.toString();
            Charset utf8 = Charsets.UTF_8;
            try (FileOutputStream output = new FileOutputStream(tempManifest)) {
              FileUtils.writeText(output, manifestText, utf8);
            }
            if (!tempManifest.renameTo(new File(directory, "manifest.json"))) {
              throw new IllegalStateException("无法提交分享清单");
            }
            // Signal 0 marks success; the return skips the failure signal below.
            activity.runOnUiThread(new IncomingShareRunnable(0));
            return;
          } catch (Exception error) {
            // On any failure the whole share directory is removed and signal 1 is posted instead.
            if (directory != null) FilesKt.deleteRecursively(directory);
            Log.w("TauShare", "分享接收失败: ".concat(error.getClass().getSimpleName()));
          }
          activity.runOnUiThread(new IncomingShareRunnable(1));
        }
        default -> {
          SerialExecutor job = (SerialExecutor) target;
          Runnable command = (Runnable) argument;
          // Dereferencing job makes a null target fail before the command runs.
          job.getClass();
          try {
            command.run();
          } finally {
            job.scheduleNext();
          }
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /** Rethrows any throwable, checked or not, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Because of type erasure the cast is never checked, so the original throwable is thrown as
    // is; the RuntimeException return type lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}

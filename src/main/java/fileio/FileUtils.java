package fileio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** File writes and deletes of the share copy. */
public final class FileUtils {
    private FileUtils() {
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
    }

    public static void writeText(OutputStream output, String text, Charset charset) throws IOException {
        output.write(text.getBytes(charset));
    }

    /** Deletes a file or a directory tree; C1.k_2 holds it. */
    public static boolean deleteRecursively(File file) {
        return C1.k_2.J(file);
    }
}

package C1;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** File helpers. */
public final class k_2 {
    private k_2() {
    }

    /** Deletes a file or directory tree; true when everything went. */
    public static boolean J(File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleted &= J(child);
        }
        return file.delete() && deleted || !file.exists();
    }

    /** Reads a whole file as text. */
    public static String K(File file, Charset charset) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }
}

package fileio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** The text write of the share copy's manifest. */
public final class FileUtils {
    private FileUtils() {
    }

    public static void writeText(OutputStream output, String text, Charset charset) throws IOException {
        output.write(text.getBytes(charset));
    }
}

package M1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Charsets. */
public final class a_2 {
    public static final Charset a = StandardCharsets.UTF_8;

    private a_2() {
    }
}

package M1;

/** Text helpers. */
public final class j {
    private j() {
    }

    /** Whether the text is empty or only whitespace. */
    public static boolean Q(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    /** The text before the first ':' or the whole text. */
    public static String X(String text) {
        int index = text.indexOf(':');
        return index < 0 ? text : text.substring(0, index);
    }
}

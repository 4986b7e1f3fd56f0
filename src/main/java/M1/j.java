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

    /** Whether the text is empty or only whitespace (the String form of Q). */
    public static boolean O(String text) {
        return Q(text);
    }

    /** The text with every occurrence of target replaced. */
    public static String S(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}

package text;

/** Whether a text is empty or only whitespace; M1.j holds it. */
public final class TextBlankKt {
    private TextBlankKt() {
    }

    public static boolean isBlank(CharSequence text) {
        return M1.j.Q(text);
    }
}

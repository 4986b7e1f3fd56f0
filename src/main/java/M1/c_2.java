package M1;

/** Text layout helpers. */
public final class c_2 {
    private c_2() {
    }

    /**
     * The text without its common indent: blank first and last lines are dropped and every line
     * loses the smallest indent of the non-blank lines.
     */
    public static String K(String text) {
        String[] lines = text.split("\n", -1);
        int from = lines.length > 0 && lines[0].isBlank() ? 1 : 0;
        int to = lines.length > from && lines[lines.length - 1].isBlank() ? lines.length - 1 : lines.length;
        int indent = Integer.MAX_VALUE;
        for (int i = from; i < to; i++) {
            if (lines[i].isBlank()) continue;
            int spaces = 0;
            while (spaces < lines[i].length() && Character.isWhitespace(lines[i].charAt(spaces))) spaces++;
            indent = Math.min(indent, spaces);
        }
        StringBuilder out = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (i > from) out.append('\n');
            out.append(lines[i].isBlank() ? "" : lines[i].substring(indent));
        }
        return out.toString();
    }
}

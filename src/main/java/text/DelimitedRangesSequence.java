package text;

import kotlin.jvm.functions.Function2;

/**
 * A text (input) to split into the ranges between the matches that getNextMatch finds, from an
 * index: their start and length as a kotlin.Pair, or null; DelimitedRangesIterator walks it.
 */
public final class DelimitedRangesSequence {
    public final CharSequence input;
    public final Function2 getNextMatch;

    public DelimitedRangesSequence(CharSequence input, Function2 getNextMatch) {
        this.input = input;
        this.getNextMatch = getNextMatch;
    }
}

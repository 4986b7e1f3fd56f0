/*
 * Splits the sequence's input into the ranges that lie between successive matches that its
 * getNextMatch returns. It yields one range per call and finishes with the tail after the last
 * match.
 */
package text

class DelimitedRangesIterator(
    val sequence: DelimitedRangesSequence
) : Iterator<IntRange> {
    // Состояние: -1 — не вычислено, 0 — диапазонов больше нет, 1 — следующий диапазон готов
    var nextState: Int = -1

    var nextItem: IntRange? = null

    // Индекс начала поиска следующего мэтча.
    // Для первого поиска от начала строки
    var nextSearchIndex = 0.coerceIn(0, sequence.input.length)

    // Начало следующего диапазона (конец последнего найденного мэтча)
    var currentStartIndex = nextSearchIndex

    fun calcNext() {
        val input = sequence.input
        val scanStart = nextSearchIndex
        if (scanStart < 0) {
            nextState = 0
            nextItem = null
            return
        }
        if (scanStart > input.length) {
            nextItem = IntRange(currentStartIndex, input.lastIndex)
            nextSearchIndex = -1
        } else {
            val match = (sequence.getNextMatch as Function2<CharSequence, Int, Any?>).invoke(input, nextSearchIndex) as Pair<*, *>?
            if (match == null) {
                nextItem = IntRange(currentStartIndex, input.lastIndex)
                nextSearchIndex = -1
            } else {
                val start = (match.first as Number).toInt()
                val length = (match.second as Number).toInt()
                nextItem = if (start <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(currentStartIndex, start - 1)
                currentStartIndex = start + length
                // A zero-length match would be found again at the same index, so the scan moves
                // one past it. For "a,b" with a one-character match at 1, the first range is 0..0
                // and currentStartIndex becomes 2. The next search finds nothing, which gives 2..2
                // and sets nextSearchIndex to -1, and that ends the iteration.
                nextSearchIndex = currentStartIndex + if (length == 0 ) 1 else 0
            }
        }
        nextState = 1
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) calcNext()
        return nextState == 1
    }

    override fun next(): IntRange {
        if (nextState == -1) calcNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as IntRange

        nextItem = null
        nextState = -1
        return result
    }
}

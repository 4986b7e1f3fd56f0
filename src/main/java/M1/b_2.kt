/*
 * Splits the text in m.b into the ranges that lie between successive matches returned by m.c. It
 * yields one range per call and finishes with the tail after the last match.
 */
package M1

class b_2(
    val m: C1.i
) : Iterator<IntRange> {
    // Состояние: -1 — не вычислено, 0 — диапазонов больше нет, 1 — следующий диапазон готов
    var i: Int = -1

    var l: IntRange? = null

    // Индекс начала поиска следующего мэтча.
    // Для первого поиска от начала строки
    var k = 0.coerceIn(0, (m.b as CharSequence).length)

    // Начало следующего диапазона (конец последнего найденного мэтча)
    var j_2 = k

    fun a() {
        val b1 = m.b as CharSequence
        val scanStart = k
        if (scanStart < 0) {
            i = 0
            l = null
            return
        }
        if (scanStart > b1.length) {
            l = IntRange(j_2, b1.lastIndex)
            k = -1
        } else {
            val match = (m.c as i).c(b1, k) as Pair<*, *>?
            if (match == null) {
                l = IntRange(j_2, b1.lastIndex)
                k = -1
            } else {
                val start = (match.first as Number).toInt()
                val length = (match.second as Number).toInt()
                l = if (start <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(j_2, start - 1)
                j_2 = start + length
                // A zero-length match would be found again at the same index, so the scan moves
                // one past it. For "a,b" with a one-character match at 1, the first range is 0..0
                // and j_2 becomes 2. The next search finds nothing, which gives 2..2 and sets k to
                // -1, and that ends the iteration.
                k = j_2 + if (length == 0 ) 1 else 0
            }
        }
        i = 1
    }

    override fun hasNext(): Boolean {
        if (i == -1) a()
        return i == 1
    }

    override fun next(): IntRange {
        if (i == -1) a()
        if (i == 0) throw NoSuchElementException()
        val result = l as IntRange

        l = null
        i = -1
        return result
    }
}

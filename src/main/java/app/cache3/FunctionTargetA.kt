/*
 * What PieceWindows.requestSpan works out for the read-ahead: the bytes still to fetch up to the
 * read-ahead position and the memory to set aside for them (two pages per piece spanned plus one
 * piece).
 */
package app.cache3

data class FunctionTargetA(
    val bytesToFetch: Long,
    val reserveBytes: Long,
)

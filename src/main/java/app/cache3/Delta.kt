/*
 * Pairs a long array with a censored flag; toString prints the array contents.
 */
package app.cache3

internal data class Delta(
    val values: LongArray,
    val censored: Boolean,
) {
    override fun toString(): String {
        val body = values.contentToString()
        return "Delta(values=$body, censored=$censored)"
    }
}

/*
 * Writes a byte count as gigabytes with one decimal, the way the cache settings show sizes ("1,5";
 * a whole value without ",0"), without the unit: formatSizeProgress puts one "ГБ" after both
 * numbers.
 */
package format

fun formatGb(bytes: Long): String {
    // Tenths of a gigabyte, rounded half up, as formatSizeLimit does.
    val tenths = (bytes * 10 + 536_870_912L) / 1_073_741_824L
    return if (tenths % 10 == 0L) "${tenths / 10}" else "${tenths / 10},${tenths % 10}"
}

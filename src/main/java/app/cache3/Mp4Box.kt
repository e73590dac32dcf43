/*
 * One MP4 box header as Mp4Reader reads it: where the box starts, how long it is (header
 * included), how long its header is (8, or 16 with a 64-bit size) and its four-character type.
 * contentStart and end bound the children Mp4Reader walks next.
 */
package app.cache3

class Mp4Box(val headerSize: Int, val offset: Long, val length: Long, val type: String) {
    /** First byte after the header, where the box's children or fields begin. */
    val contentStart: Long get() = offset + headerSize

    /** First byte after the box; the next sibling starts here. */
    val end: Long get() = offset + length
}

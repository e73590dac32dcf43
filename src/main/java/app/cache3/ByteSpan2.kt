/*
 * A byte span with its offset, length, verified flag and upper cursors.
 */
package app.cache3

class ByteSpan2(
    val offset: Long,
    val length: Long,
    val verified: Boolean,
    val upperCursorsBytes: List<Long>,
)

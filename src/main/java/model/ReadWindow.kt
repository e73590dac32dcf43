/*
 * A read window the stream session published: its first and last piece, the target piece the
 * prefix prober asked for, and the anchor pieces ahead of it are released from (null when none).
 * The session records it, and requestBreak makes one the cache target.
 */
package model

data class ReadWindow(
    val first: Int,
    val last: Int,
    val target: Int,
    val anchor: Int?,
)

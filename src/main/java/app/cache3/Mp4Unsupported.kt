/*
 * The ReadResult of an MP4 head whose layout Mp4Reader does not follow: a malformed box, too many
 * boxes, a top-level type outside Mp4Boxes' set, or no moov box at all. Unlike Unavailable, waiting
 * for more pieces does not change it.
 */
package app.cache3

object Mp4Unsupported : ReadResult {
    override fun toString(): String = "Mp4Unsupported"
}

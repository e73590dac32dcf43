/*
 * The container a stream session found in the first bytes of its file (PrefetchContinuation's
 * prefetch job sniffs it). The order matters: the prefetch job keeps waiting for the tail pieces
 * for Unknown, Mp4Progressive and Matroska, whose index may sit at the end of the file, and
 * releases them at once for Mp4Faststart and Mp4Fragmented, whose index is at the head.
 */
package media

enum class ContainerKind {
    Unknown,
    Mp4Progressive,
    Mp4Faststart,
    Mp4Fragmented,
    Matroska,
}

/*
 * Task over a leftover queue that TorrentSession.logLeftoverQueue passes to QueueLoad; kind picks
 * the case (17 is the only one used). Its body did not survive, so it yields no pieces.
 */
package tasks

class QueueTask(
    val kind: Int,
    val queue: Any?,
) : () -> Any? {
    override fun invoke(): Any? = null
}

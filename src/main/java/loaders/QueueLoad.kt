/*
 * Loader TorrentSession.logLeftoverQueue hands to the store's KeyedCache: computes the queued pieces
 * of a leftover queue by running the queue task. kind picks the case; 15 is the only one used.
 */
package loaders

class QueueLoad(
    val store: Any?,
    val queue: Any?,
    private val task: () -> Any?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = task()
}

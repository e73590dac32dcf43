/*
 * The targets of the active rate-limiter entries, carried in a TorrentSession PiecePlan; usage is
 * refreshed only when it is not empty.
 */
package routing

class ReaderTargets(val targets: List<Any?>) {
    fun isEmpty(): Boolean = targets.isEmpty()
}

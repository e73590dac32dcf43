/*
 * A gate over pieces of a session, chosen by kind: TorrentSession builds a ready gate and a forget
 * gate over the same bitmap, with an input, a state, an action and a callback; refresh re-reads
 * the input pieces into claimed.
 */
package gate

class PieceGate(val kind: Int) {
    var bitmap: Any? = null
    var input: Any? = null
    var state: Any? = null
    var action: Any? = null
    var callback: Any? = null
    val lock = Any()
    @Volatile var resumed = false
    val claimed = HashSet<Int>()

    /**
     * Pieces registered with the gate, each with the time (ms) it was registered; guarded by
     * [lock]. TorrentSession.logLeftoverQueue adds the leftover pieces that have no entry yet.
     */
    val entries = HashMap<Int, Long>()

    /** Makes the entry of a piece registered now. */
    val factory: (Int) -> Long = { System.currentTimeMillis() }

    /** Re-reads the input pieces (when the input is a piece collection) into [claimed]. */
    @Synchronized
    fun refresh() {
        val pieces = input as? Collection<*> ?: return
        claimed.clear()
        for (piece in pieces) if (piece is Int) claimed.add(piece)
    }

    @Synchronized
    fun pendingCount(): Int = claimed.size
}

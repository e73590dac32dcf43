/*
 * A periodic job of a stream session reduced to one call: each tick runs the action it was given
 * (a handle callback, a state read) until stop is called. TorrentSession keeps one for its handle
 * and one for its status, and stops the status ticker at close.
 */
package polling

class Ticker(val kind: Int, val action: Any?) {
    @Volatile var stopped = false
        private set

    /** Runs the action once, unless the ticker was stopped; returns what the action returned. */
    fun tick(): Any? {
        if (stopped) return null
        @Suppress("UNCHECKED_CAST")
        return (action as? () -> Any?)?.invoke()
    }

    fun stop() {
        stopped = true
    }
}

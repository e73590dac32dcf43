/*
 * Binds a torrent handle to its session: the relay, claims, start/stop tasks, forget function and
 * ready gate TorrentSession sets on it at construction. kind selects the binding variant (0 for a
 * stream session).
 */
package support

class HandleBinding(val kind: Int) {
    var handle: Any? = null
    var relay: Any? = null
    var claims: Any? = null
    var onStart: Any? = null
    var forget: Any? = null
    var gate: Any? = null
    var onStop: Any? = null
}

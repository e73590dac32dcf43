/*
 * Probes pieces for a stream session's peer diagnostics. TorrentSession holds one.
 */
package probe

class PieceProbe {
    var handle: Any? = null
    var onProbe: Any? = null
    var isFinished: Any? = null
    var onSettle: Any? = null
}

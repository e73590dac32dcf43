/*
 * Probes pieces for a stream session's peer diagnostics. TorrentSession holds one.
 */
package probe

class PieceProbe

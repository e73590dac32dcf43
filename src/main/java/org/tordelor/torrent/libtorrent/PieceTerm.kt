/*
 * Which obligation of a cache ledger a PieceChange writes its byte count into, in the order of the
 * Obligations fields: the base, the recorded extra, the playback read, the charged quota, the
 * committed playback and the future base.
 */
package org.tordelor.torrent.libtorrent

enum class PieceTerm {
    Base,
    RecordedExtra,
    PlaybackRead,
    ChargedQuota,
    CommittedPlayback,
    FutureBase,
}

/*
 * Why the growth brake was engaged: a hole punch is still pending, nothing lies behind the play
 * position to release, or the cache crossed its threshold. It is logged with the "Growth brake on"
 * line and passed to BrakeLimiter.tryBrake.
 */
package org.tordelor.torrent.libtorrent

enum class BrakeReason {
    PunchPending,
    NothingBehind,
    Threshold,
}

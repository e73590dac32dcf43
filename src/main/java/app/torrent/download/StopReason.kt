/*
 * Why DownloadStatusEmitter ends a background download (BackgroundDecision.stopReason): the whole
 * torrent or the asked-for region is on disk, the disk went away, the cache budget or the disk is
 * full, the network is not one the settings allow, the swarm is dead, the setting was switched off,
 * or the disk state could not be read. StopReasonMapping and ServiceStateMapping switch on the
 * positions, so the order is fixed.
 */
package app.torrent.download

enum class StopReason {
    Finished,
    RegionDone,
    DiskDisconnected,
    CacheFull,
    NoSpace,
    NetworkNotAllowed,
    SwarmDead,
    SwitchedOff,
    DiskUnreadable,
}

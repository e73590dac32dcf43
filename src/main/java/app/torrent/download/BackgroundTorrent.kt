/*
 * What the torrent engine hands back when TorrentDownloadService's BackgroundDownloadRoutine opens a
 * torrent for OwnerPurpose.Download (TorrentEngine.openDownload): the session handle whose pieces
 * the decisions test, the status flow its poll loop publishes (one TorrentStatus a poll), and the
 * disk monitor the service keeps as diskState while the download runs.
 */
package app.torrent.download

import app.torrent2.TorrentSession
import app.torrent2.TorrentStatus
import kotlinx.coroutines.flow.StateFlow
import torrent.DiskStateMonitor

internal class BackgroundTorrent(
    val handle: TorrentSession,
    val status: StateFlow<TorrentStatus>,
    val disk: DiskStateMonitor,
)

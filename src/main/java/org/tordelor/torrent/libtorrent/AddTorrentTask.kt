/*
 * Adds torrents to the session and checks already-downloaded pieces, each job written as a
 * function object. AddTorrentTask branches on the source kind. A magnet source is bound to the
 * registry with an unproven status and added with a full file check. A .torrent file source first
 * picks storage and measures what is already on disk, then adds the torrent with the resulting
 * skip-check flag, caches its metadata when no valid handle existed, and logs its trackers.
 * PieceCheckTask maps each non-excluded file onto its pieces and has verifyBlocks confirm the
 * pieces marked as had, returning the failing pieces or the first unreadable file.
 */
package org.tordelor.torrent.libtorrent

import session.TorrentAddRequest
import app.player.TorrentAdds
import filecheck.buildDownloadStatus
import filecheck.filterWantedFiles
import hooks.AddHooks
import java.io.File
import metadata.TorrentMetadata
import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.bitfield
import org.libtorrent4j.swig.file_storage
import app.cache3.HoleSet as BadPieces
import app.cache3.ByteSpan
import pieces.FileSpan
import pieces.PieceLayout
import app.cache3.PieceWindows
import app.cache3.Unanswered as UnreadableFile
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.torrent2.PlaybackSession
import torrentfiles.excludedFileFilter

/** Adds a torrent from a magnet link or a .torrent file to the session and returns its handle. */
internal class AddTorrentTask(
    private val source: TorrentSource,
    private val torrent: TorrentSession,
    private val sessionManager: SessionManager,
    private val playback: PlaybackSession,
    private val infoHash: String,
    private val saveDir: File,
) : () -> TorrentHandle {
    /**
     * In both branches the registry binding and emitChange happen before the torrent is added. The
     * handle returned is the one TorrentAddRequest holds after addTorrentFromTicket, and
     * checkNotNull turns a missing handle into an IllegalStateException.
     */
    override fun invoke(): TorrentHandle {
        val registry = torrent.registry
        // An active entry is required for every source kind: a null entry throws before an
        // unresolved source can raise its own exception.
        val entry = checkNotNull(source.activeEntry())
        val segments = entry.events
        // Only the .torrent path without segments replaces this with the storage chooser's result,
        // so magnets always stay unproven.
        var status: TorrentAdder = UnprovenStatus
        val handle: TorrentHandle =
            when (source) {
                is UnresolvedSource -> throw UnresolvedSourceException()
                is MagnetSource -> {
                    val magnetEntry = checkNotNull(source.entry)
                    // A magnet has no file list yet, so its key is bound with the unproven status
                    // and no storage is chosen.
                    registry.bind(magnetEntry.identity.key, status)
                    val params = AddTorrentParams.parseMagnetUri(source.magnetUri)
                    registry.events.emitChange()
                    val startStopAction = CloseTaskAction(torrent, entry, 0)
                    val callback = ForwardingHandler(torrent, entry, 1)
                    val handleToStart = TorrentAddRequest(params, sessionManager, status, startStopAction, callback)
                    // The skip-check argument is false here, unlike the measured value passed for
                    // .torrent files, which is why the log reports a full file check.
                    TorrentAdds.addTorrent(handleToStart, entry, false, playback)
                    Platform.current()
                        .log(
                            LogLevel.Info,
                            "TorrentEngine",
                            "Torrent added by magnet: infoHash=$infoHash resume=none fileCheck=full",
                            null,
                        )
                    checkNotNull(handleToStart.handle)
                }
                is TorrentFileSource -> {
                    val params = source.params
                    val cached = sessionManager.find(source.hash)
                    // True only when the session already has a valid handle for this hash; in that
                    // case the metadata cache write further down is skipped.
                    val tryResume = cached != null && cached.isValid
                    // Holds the status to start with and the disk measurement. When segments
                    // exist, nothing is measured: the decision has no files and never skips the
                    // check.
                    val preparedSize =
                        if (segments == null) {
                            val declared = TorrentSession.declaredFiles(params)
                            val key = entry.identity.key
                            val wanted = filterWantedFiles(declared)
                            try {
                                // The layout is null when the params carry no torrent info.
                                val layout = params.torrentInfo?.let { it.swig().files() }
                                status = torrent.storageChooser.choose(key, layout, saveDir, wanted, false)
                            } finally {
                                // The key is bound even if choose throws; in that case it keeps
                                // UnprovenStatus.
                                registry.bind(key, status)
                            }
                            // Only a disk-backed status reaches buildDownloadStatus; any other
                            // storage kind passes null.
                            val diskStatus = status as? DiskStorageStatus
                            val diskCache = torrent.diskCache
                            val checked = buildDownloadStatus(diskStatus, declared, saveDir, diskCache::getFileBytes)
                            Pair(status, checked)
                        } else {
                            registry.bind(entry.identity.key, status)
                            Pair(status, MeasuredDecision(emptyList(), false))
                        }
                    val preparedStatus = preparedSize.first
                    val measured = preparedSize.second
                    val kind =
                        if (segments != null) {
                            "Segment resume inventory"
                        } else if (measured.skip) {
                            "File check skipped"
                        } else {
                            "File check not skipped"
                        }
                    val fileCount = measured.onDisk.size
                    // Zero when no declared file was found on disk.
                    val onDiskBytes = measured.onDisk.sumOf { it.bytes }
                    Platform.current()
                        .log(
                            LogLevel.Info,
                            "TorrentEngine",
                            "$kind: infoHash=$infoHash files=$fileCount onDiskBytes=$onDiskBytes",
                            null,
                        )
                    // No hook type is usable on this path, so an installed hook fails its cast.
                    if (AddHooks.hook.get() != null) throw ClassCastException()
                    registry.events.emitChange()
                    val startStopAction = CloseTaskAction(entry, torrent)
                    val callback = ForwardingHandler(torrent, entry, 0)
                    val handleToStart =
                        TorrentAddRequest(params, sessionManager, preparedStatus, startStopAction, callback)
                    // Forwarding skipCheck lets an earlier on-disk measurement spare the full
                    // recheck.
                    val added = TorrentAdds.addTorrent(handleToStart, entry, measured.skip, playback)
                    val trackers = added.trackers
                    if (!tryResume) {
                        val metadata = TorrentMetadata.fromBytes(source.torrentBytes)
                        val identity = checkNotNull(source.entry).identity
                        torrent.metadataCache[infoHash] = MetadataEntry(metadata, identity)
                    }
                    val summary =
                        "Torrent added: infoHash=$infoHash trackers=${trackers.size} tiers=${added.tiers.toSet().size}"
                    // An empty tracker list still adds the torrent, but it logs a warning instead
                    // of info.
                    if (trackers.isEmpty()) {
                        Platform.current()
                            .log(
                                LogLevel.Warn,
                                "TorrentEngine",
                                "$summary — no announces, peers can come from DHT only",
                                null,
                            )
                    } else {
                        Platform.current().log(LogLevel.Info, "TorrentEngine", summary, null)
                    }
                    checkNotNull(handleToStart.handle)
                }
                else -> throw UnresolvedSourceException()
            }
        return handle
    }
}

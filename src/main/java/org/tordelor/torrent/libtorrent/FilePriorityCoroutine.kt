/*
 * Counts the torrent's files, builds the piece range from the layout's first and last piece, and
 * passes both to PriorityUpdater.applyPriorities together with the chosen bucket. It returns
 * whatever that call returns.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.torrent_handle
import app.torrent2.PlaybackSession
import session.StorageMode
import app.cache3.BucketKind
import app.cache3.FileLayout
import app.cache3.PieceRange

/**
 * Выставляет приоритеты файлов торрента через [PriorityUpdater]. Приоритет Low передаётся
 * только при включённой опции, последовательной загрузке и хранении в памяти, иначе Ignore.
 */
suspend fun applyFilePriorities(
    handle: TorrentHandle,
    index: Int,
    fileStorage: org.libtorrent4j.FileStorage,
    range: FileLayout,
    sequential: Boolean,
    session: ComponentProxy,
    settings: PlaybackSession,
    onProgress: () -> Unit,
): Any? {
    // swig() supplies the native torrent_handle that PriorityUpdater works with.
    val h: torrent_handle = handle.swig()
    val fileCount = fileStorage.numFiles()
    return PriorityUpdater.applyPriorities(
        h, index, fileCount, PieceRange(range.firstPieceIndex(), range.lastPieceIndex()),
        sequential,
        if (session.options.prefetchEnabled && sequential && settings == StorageMode.Memory) BucketKind.Low else BucketKind.Ignore,
        onProgress,
    )
}

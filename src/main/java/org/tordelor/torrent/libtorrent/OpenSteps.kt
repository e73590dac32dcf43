/*
 * The two waits of the open sequence (OpenTorrentCoroutine). awaitMetadata suspends until the
 * metadata receiver bound to the session's info hash has heard the torrent's metadata
 * (MetadataReceivedAlert reaches it through LibTorrentSession's listener slot); a handle that
 * already has its metadata, as one added from a .torrent file does, does not wait. awaitPrefetch
 * then reads the torrent's info from the resumed handle, off the caller's thread. A receiver that
 * is closed before the metadata came fails both waits with its NoMetadata error.
 */
package org.tordelor.torrent.libtorrent

import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo

/** Waits for the metadata of [session]'s torrent; the receiver is the one bound in its slot. */
internal suspend fun awaitMetadata(session: TorrentSession, work: SessionContext) {
    val slot = session.libTorrentSession.sinksByHash[session.infoHash.lowercase(Locale.ROOT)] ?: return
    val handle = slot.handle
    if (handle != null && handle.isValid && handle.status().hasMetadata()) return
    (slot.sink as? TorrentStateStore)?.metadataChannel?.await()
}

/** The torrent info of [handle] once the receiver in [metadataRef] has heard its metadata. */
internal suspend fun awaitPrefetch(
    session: TorrentSession,
    handle: TorrentHandle,
    metadataRef: Ref.ObjectRef<TorrentListener?>,
): TorrentInfo {
    (metadataRef.element as? TorrentStateStore)?.metadataChannel?.await()
    return withContext(session.engine.dispatcher) {
        checkNotNull(handle.torrentFile()) { "no metadata for ${session.infoHash}" }
    }
}

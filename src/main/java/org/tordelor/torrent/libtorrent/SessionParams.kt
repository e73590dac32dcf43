/*
 * What a stream session was opened with that its metadata and close steps read back: the key of
 * the torrent's metadata sidecar (loadMetadataBytes reads the bytes under it, persist saves under
 * it) and the owner the session was opened for (close asks the CloseCoordinator for its job).
 * TorrentSession holds it as params.
 */
package org.tordelor.torrent.libtorrent

class SessionParams(
    val sidecarKey: String,
    val owner: Any?,
)

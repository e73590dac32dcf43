/*
 * Where a torrent's pieces are stored while it streams: on disk or in the native memory pool.
 * TorrentSession chooses it from the preferred storage (Memory when a request tracker is there)
 * and branches on it for pacing, trimming and release. It is app.torrent2.PlaybackSession
 * (Disk, Memory), the storage choice the engine sizes its budgets by.
 */
package session

typealias StorageMode = app.torrent2.PlaybackSession

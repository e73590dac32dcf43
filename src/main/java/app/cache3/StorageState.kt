/*
 * What a poll saw of the storage under a torrent stream, carried as TorrentStatus.deadReason:
 * DiskDisconnected when the disk holding the cache has gone. DownloadStatusEmitter stops a
 * background download on it; null means the storage is fine.
 */
package app.cache3

enum class StorageState {
    DiskDisconnected,
}

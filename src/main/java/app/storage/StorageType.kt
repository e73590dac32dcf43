/*
 * Where a streamed torrent keeps its pieces: in files on disk or in memory only. The details
 * screen branches on it (StorageTypeMap is its switch table), Disk first, as the session's own
 * storage choice orders them.
 */
package app.storage

enum class StorageType {
    Disk,
    Memory,
}

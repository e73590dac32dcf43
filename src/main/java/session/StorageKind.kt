/*
 * Where a stream session keeps its pieces: TorrentSession shows other files from memory only when
 * its storage kind is Memory.
 */
package session

enum class StorageKind {
    Disk,
    Memory,
}

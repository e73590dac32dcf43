/*
 * The storage error a stream session reports in its status; TorrentSession sets
 * StorageUnavailable when its storage is lost.
 */
package policy

enum class StorageError {
    StorageUnavailable,
}

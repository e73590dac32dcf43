/*
 * Why a torrent task cannot be served from disk: its metadata is not there yet, or its storage is
 * not reachable. TaskUnavailableException carries it into the message.
 */
package app.cache3

enum class DiskState2 {
    NoMetadata,
    StorageUnavailable,
}

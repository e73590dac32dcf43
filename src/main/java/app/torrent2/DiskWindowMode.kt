/*
 * How the disk window of a stream is kept (TorrentEngineConfig.diskWindowMode).
 */
package app.torrent2

enum class DiskWindowMode {
    PassThrough,
}

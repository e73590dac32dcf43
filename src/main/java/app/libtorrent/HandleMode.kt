/*
 * The mode a stream session puts its torrent handle in: Streaming while it streams, Default when a non-playback owner hands it back.
 */
package app.libtorrent

enum class HandleMode {
    Default,
    Streaming,
}

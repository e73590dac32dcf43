/*
 * Why a torrent's stream session failed; carried by session.SessionException.
 */
package model

enum class TorrentError {
    StorageUnavailable,
}

/*
 * The life state a stream session reports in its status; TorrentSession sets Dead when its
 * storage is lost.
 */
package session

enum class SessionStatus {
    Active,
    Dead,
}

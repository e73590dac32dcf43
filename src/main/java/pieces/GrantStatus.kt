/*
 * The answer a start grant got; TorrentSession requests the start pieces only once the grant is
 * Admitted.
 */
package pieces

enum class GrantStatus {
    Admitted,
    Refused,
}

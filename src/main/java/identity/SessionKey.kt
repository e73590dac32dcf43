/*
 * Names one stream session: a process-wide session number, the file index and the info hash.
 */
package identity

data class SessionKey(
    val id: Long,
    val fileIndex: Int,
    val infoHash: String,
)

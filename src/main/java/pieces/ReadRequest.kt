/*
 * One read the stream session serves under its read lock (TorrentSession.runLocked); the session
 * also keeps the last one it got.
 */
package pieces

interface ReadRequest {
    /** Byte offset in the file where the read starts. */
    val offset: Long

    /** Bytes the read asks for. */
    val length: Long
}

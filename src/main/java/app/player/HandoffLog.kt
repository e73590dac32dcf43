/*
 * The log line of a piece handoff, as the open path writes it when it forgets or hands over the
 * pieces a session held (OpenTorrentCoroutine). Moved unchanged out of the merged AppHelpers,
 * which stays out of the build for the library copies it also holds.
 */
package app.player

object HandoffLog {

        /**
         * A null fileIndex prints as a dash, and a null result prints as the word null. For
         * example, result null, reason seek, fileIndex null, pieces 3 and heldMs 120 give "Piece
         * handoff: result=null reason=seek fileIndex=- pieces=3 heldMs=120 infoHash=" followed by
         * the hash.
         */
        @JvmStatic
        public fun handoffLogLine(result: String?, reason: String, fileIndex: Int?, pieces: Int, heldMs: Long, hash: String): String {
            val index: Any = fileIndex ?: "-"
            return "Piece handoff: result=$result reason=$reason fileIndex=$index pieces=$pieces heldMs=$heldMs infoHash=$hash"
        }
}

/*
 * A read receipt of another file of the torrent together with that file's layout; the stream
 * session's overlap tracker is built from them.
 */
package policy

import app.cache3.FileLayout

data class ReceiptSpan(val receipt: Any, val layout: FileLayout)

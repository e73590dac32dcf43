/*
 * The head of the streamed file the session fetches first, as a piece range. The index probe
 * works against it, and TorrentSession warns when an index miss falls inside it.
 */
package policy

import app.cache3.PieceRange

data class HeadPlan(val range: PieceRange)

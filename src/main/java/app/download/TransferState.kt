/*
 * The states and results of a TransferSession and the entry TransferRegistry keeps for each
 * transfer. A session starts Pending and moves once to Accepted, Rejected or Cancelled; its
 * completion then carries Saved, Failed or Partial (every ending but an accepted one is Partial).
 */
package app.download

enum class TransferState { Pending, Accepted, Rejected, Cancelled }

enum class TransferResult { Saved, Failed, Partial }

/** One registered transfer with the gate generation it was opened under and its optional session. */
class SessionEntry(
    val transfer: DownloadTransfer,
    val generation: Long,
    val session: TransferSession?,
) {
    @Volatile var accepted: Boolean = false
    @Volatile var removed: Boolean = false
}

/*
 * The stall state of a stream that is not stalled: a new TorrentSession's status flow starts
 * from it (Statuses.initial).
 */
package policy

object NoStall

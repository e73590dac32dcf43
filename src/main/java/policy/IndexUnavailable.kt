/*
 * The IndexEstimate TorrentSession.estimateIndex gives when the index cannot be estimated yet,
 * with the reason (an IOException while probing is BytesNotReady).
 */
package policy

data class IndexUnavailable(val reason: UnavailableReason) : IndexEstimate

/*
 * One entry of the source list the details screen builds: a torrent candidate
 * (TorrentCandidateHolder) or the HLS entry (CustomItem). MediaUtils and TrackLabels match on the two.
 */
package app.content

sealed interface ItemBase

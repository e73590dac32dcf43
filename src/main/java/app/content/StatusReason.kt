/*
 * Names the source a status is about; TorrentSourceId names a torrent source by its id.
 */
package app.content

internal sealed interface StatusReason

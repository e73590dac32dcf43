/*
 * Holds one Watch Next program's fields as WatchNextProvider reads them from, or writes them to,
 * the TV provider.
 */
package app.watchnext

import watchnext.WatchNextEntryKind

data class WatchNextEntry(
    val contentId: String,
    val title: String,
    val posterUri: String?,
    val intentUri: String,
    val kind: WatchNextEntryKind,
    val lastEngagementMs: Long,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val episodeTitle: String?,
)

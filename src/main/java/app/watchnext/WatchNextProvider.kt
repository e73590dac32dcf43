/*
 * Reads and writes this app's programs in the system TV Watch Next table through the
 * ContentResolver. getEntries queries every row, keeps those carrying this app's package name and
 * maps each one to a WatchNextRow through toRow. applyChanges pushes a MediaPeriodRecord's
 * removals, updates and additions back, building column values with toContentValues. toRow and
 * toContentValues must encode the intent URI, the episode numbers and the kind the same way, or a
 * written row will not read back unchanged.
 */
package app.watchnext

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.tv.TvContract
import android.net.Uri
import watchnext.WatchNextDelta
import watchnext.WatchNextEntryKind
import watchnext.WatchNextEntryKind.NoPosition
import watchnext.WatchNextEntryKind.PlaybackPosition

class WatchNextProvider(context: Context) {

    private val resolver: ContentResolver = context.contentResolver
    /**
     * Compared with each row's package name column in getEntries, so rows from other apps are
     * skipped and never returned.
     */
    private val packageName: String = context.packageName

    /**
     * Returns an empty list when the query yields no cursor. use closes the cursor even if toRow
     * throws, and the list is presized to the full row count, which includes other packages' rows.
     */
    fun getEntries(): List<WatchNextRow> {
        val uri = TvContract.WatchNextPrograms.CONTENT_URI
        val cursor = resolver.query(uri, PROJECTION, null, null, null) ?: return emptyList()
        return cursor.use { c ->
            val result = ArrayList<WatchNextRow>(c.count)
            while (c.moveToNext()) {
                val pkg = c.getStringOrNull(TvContract.WatchNextPrograms.COLUMN_PACKAGE_NAME)
                if (pkg == packageName) {
                    result += c.toRow()
                }
            }
            result
        }
    }

    /**
     * Runs all removals first, then updates, then inserts, one provider call each, and ignores the
     * returned counts and new row URIs. Because deletes run first, an id listed in both removed
     * and updated is deleted, and its update then matches no row.
     */
    fun applyChanges(c: WatchNextDelta) {
        c.removed.forEach { rowId ->
            val u = ContentUris.withAppendedId(TvContract.WatchNextPrograms.CONTENT_URI, rowId)
            resolver.delete(u, null, null)
        }
        c.updated.forEach { (rowId, entry) ->
            val u = ContentUris.withAppendedId(TvContract.WatchNextPrograms.CONTENT_URI, rowId)
            resolver.update(u, toContentValues(entry), null, null)
        }
        c.added.forEach { entry ->
            resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, toContentValues(entry))
        }
    }

    companion object {

        /**
         * Every column that toRow reads must be listed here, because getColumnIndexOrThrow throws
         * for an absent one. The aspect-ratio and type columns that toContentValues writes are not
         * read back.
         */
        @SuppressLint("InlinedApi")
        private val PROJECTION = arrayOf(
            TvContract.WatchNextPrograms._ID,
            TvContract.WatchNextPrograms.COLUMN_PACKAGE_NAME,
            TvContract.WatchNextPrograms.COLUMN_BROWSABLE,
            TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.WatchNextPrograms.COLUMN_TITLE,
            TvContract.WatchNextPrograms.COLUMN_INTENT_URI,
            TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS,
            TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI,
            TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER,
            TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER,
            TvContract.WatchNextPrograms.COLUMN_EPISODE_TITLE,
            TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE,
            TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS,
            TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS,
        )

        private fun Cursor.toRow(): WatchNextRow {
            val rowId = getLong(getColumnIndexOrThrow(TvContract.WatchNextPrograms._ID))
            // A null browsable column counts as browsable, since null != 0 is true; only a stored
            // 0 yields false.
            val browsable = getIntOrNull(TvContract.WatchNextPrograms.COLUMN_BROWSABLE) != 0
            val contentId = getStringOrNull(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID).orEmpty()
            val title = getStringOrNull(TvContract.WatchNextPrograms.COLUMN_TITLE).orEmpty()
            val poster = getStringOrNull(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI)
            val durationIntent = getStringOrNull(TvContract.WatchNextPrograms.COLUMN_INTENT_URI)
            // Keep the deep link only if it rebuilds exactly the stored intent URI.
            val cleanedDeep = durationIntent?.let { raw ->
                val data = Intent.parseUri(raw, Intent.URI_INTENT_SCHEME).dataString
                // An intent with no data gives an empty deep link. A malformed stored string makes
                // parseUri throw URISyntaxException, which is not caught here and ends the whole
                // getEntries call.
                if (data == null) return@let ""
                // The stored string survives only if it has the exact shape that toContentValues
                // writes. A URI with another action or extra fields serialises differently and is
                // dropped.
                if (Intent(Intent.ACTION_VIEW, Uri.parse(data)).toUri(Intent.URI_INTENT_SCHEME) != raw) "" else data
            }.orEmpty()
            val watchNextType = getIntOrNull(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE)
            // Only WATCH_NEXT_TYPE_NEXT maps to PlayerWindow. Every other type, including a null
            // column, becomes a PlaybackPosition, with a null position or duration defaulting to
            // 0.
            val kind: WatchNextEntryKind = when (watchNextType) {
                TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT -> NoPosition
                else -> PlaybackPosition(
                    positionMs = getIntOrNull(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS)?.toLong() ?: 0,
                    durationMs = getIntOrNull(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS)?.toLong() ?: 0,
                )
            }
            // Display numbers are parsed with toIntOrNull, so a non-numeric value such as "2b"
            // reads as null, and on the next write that entry is stored as a movie.
            return WatchNextRow(
                rowId = rowId,
                browsable = browsable,
                entry = WatchNextEntry(
                    contentId = contentId,
                    title = title,
                    posterUri = poster,
                    intentUri = cleanedDeep,
                    kind = kind,
                    lastEngagementMs = getLong(getColumnIndexOrThrow(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS)),
                    seasonNumber = getStringOrNull(TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER)?.toIntOrNull(),
                    episodeNumber = getStringOrNull(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER)?.toIntOrNull(),
                    episodeTitle = getStringOrNull(TvContract.WatchNextPrograms.COLUMN_EPISODE_TITLE),
                ),
            )
        }

        private fun toContentValues(e: WatchNextEntry): ContentValues = ContentValues().apply {
            // The episode type depends only on episodeNumber, so a season number alone still
            // writes TYPE_MOVIE.
            val isEpisode = e.episodeNumber != null
            val kind = e.kind
            val isContinue = kind is PlaybackPosition
            val playback = kind as? PlaybackPosition
            put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, e.contentId)
            put(TvContract.WatchNextPrograms.COLUMN_TITLE, e.title)
            // Serialised the same way that toRow rebuilds it, which is what lets a written deep
            // link pass the round-trip check.
            put(
                TvContract.WatchNextPrograms.COLUMN_INTENT_URI,
                Intent(Intent.ACTION_VIEW, Uri.parse(e.intentUri)).toUri(Intent.URI_INTENT_SCHEME),
            )
            put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, e.lastEngagementMs)
            put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, e.posterUri)
            put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, 4)
            put(
                TvContract.WatchNextPrograms.COLUMN_TYPE,
                if (isEpisode) TvContract.WatchNextPrograms.TYPE_TV_EPISODE
                else TvContract.WatchNextPrograms.TYPE_MOVIE,
            )
            put(TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER, e.seasonNumber?.toString())
            put(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, e.episodeNumber?.toString())
            put(TvContract.WatchNextPrograms.COLUMN_EPISODE_TITLE, e.episodeTitle)
            put(
                TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE,
                when {
                    // Any kind other than PlaybackPosition or PlayerWindow throws here before
                    // anything is written for that entry, so applyChanges stops with the earlier
                    // deletes and updates already applied.
                    isContinue -> TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE
                    kind == NoPosition -> TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT
                    else -> throw NoWhenBranchMatchedException()
                },
            )
            // Values are clamped to the range 0 to Int.MAX_VALUE, so a position of -500 is stored
            // as 0. For a PlayerWindow entry, both this column and the duration are set to null.
            put(
                TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS,
                playback?.let { it.positionMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt() },
            )
            put(
                TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS,
                playback?.let { it.durationMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt() },
            )
        }

        /**
         * Both helpers turn a SQL NULL into Kotlin null and throw for a column that is not in the
         * projection.
         */
        private fun Cursor.getStringOrNull(col: String): String? =
            getColumnIndexOrThrow(col).let { if (isNull(it)) null else getString(it) }

        private fun Cursor.getIntOrNull(col: String): Int? =
            getColumnIndexOrThrow(col).let { if (isNull(it)) null else getInt(it) }
    }
}

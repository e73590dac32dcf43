/*
 * One pass of the Watch Next mirror: reads this app's rows from the TV provider, works out with
 * computeSyncDelta what must be inserted, rewritten or deleted so they match the titles in
 * progress, and applies that. WatchNextSync runs a pass each time the local progress changes.
 * A summary is logged only when it differs from the last one; a provider that is missing or
 * refuses (a RuntimeException) is logged and skipped until the next pass.
 */
package app.watchnext

import android.util.Log
import app.anime.WatchProgress
import settings.computeSyncDelta
import watchnext.WatchNextDelta
import kotlin.coroutines.cancellation.CancellationException

class WatchNextRowSync(val source: WatchNextProvider) {

    private var lastLog: String? = null

    fun sync(inProgress: List<WatchProgress>): WatchNextDelta? =
        try {
            val rows = source.getEntries()
            val plan = computeSyncDelta(inProgress, rows)
            source.applyChanges(plan)
            val signature =
                "inProgress=${inProgress.size} rowsBefore=${rows.size} " +
                    "browsableBefore=${rows.count { it.browsable }} " +
                    "inserts=${plan.added.size} updates=${plan.updated.size} deletes=${plan.removed.size}"
            if (signature != lastLog) {
                lastLog = signature
                Log.i("WatchNextSync", "Mirrored: $signature")
            }
            plan
        } catch (e: CancellationException) {
            throw e
        } catch (e: RuntimeException) {
            lastLog = null
            Log.w("WatchNextSync", "Watch Next is unavailable", e)
            null
        }
}

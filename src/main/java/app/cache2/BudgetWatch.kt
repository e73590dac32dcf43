/*
 * observe is called once per measurement and sorts it into a state: "no-limit", "failed", "within"
 * or an "over:…" string. It returns a line only when that state changes, or when an over-budget
 * excess grows past the last one logged. An over-budget episode opens on the first over tick and
 * stays open until closePeak runs on a return to within budget or to no limit. A failed
 * measurement does not close it. The lowered flag is set when the budget drops and is cleared only
 * by a within-budget measurement.
 */
package app.cache2

import app.cache2.BudgetMeasure as Measure
import app.cache2.Bytes as Measured
import app.cache2.Failed as Unmeasurable
import app.watch.PeakEpisode
import budget.WindowState
import kotlin.math.max

/**
 * Watches cache occupancy against the budget and turns changes of state into
 * log lines; a state that repeats logs nothing.
 */
class BudgetWatch {
    /**
     * This is null before the first call, so the first call is never treated as unchanged.
     */
    private var lastStatus: String? = null
    /**
     * Holds the excess of the last over line that was logged, not of the last tick.
     */
    private var lastExcess = 0L
    private var peak: PeakEpisode? = null
    /**
     * The largest excess ever seen; it is never reset.
     */
    private var peakExcessEver = 0L
    private var lastBudget: Long? = null
    private var lowered = false

    /** Closes the over-budget episode, if any, and describes its worst excess and how long it lasted. */
    fun closePeak(now: Long): String {
        // Returns an empty string when no episode is open, so callers can append the result
        // unconditionally.
        val p = peak ?: return ""
        peak = null
        // Resetting this lets the next episode's first tick count as growth.
        lastExcess = 0L
        return "; episode: peakExcess=${p.excess} peakPaths=${p.paths} " +
            "overMs=${now - p.since} peakExcessEver=$peakExcessEver"
    }

    /** The line to log for this measurement, or null when there is nothing new to say. */
    fun observe(budget: Long?, measure: Measure, sessions: List<SessionView>, now: Long): String? {
        // A missing budget counts as Long.MAX_VALUE. Going from no limit to any limit therefore
        // sets lowered, while dropping the limit never does.
        val effectiveBudget = budget ?: Long.MAX_VALUE
        val previousBudget = lastBudget
        if (previousBudget != null && effectiveBudget < previousBudget) {
            lowered = true
        }
        lastBudget = effectiveBudget
        val wasOver = lastStatus?.startsWith("over") == true
        val wasFailed = lastStatus == "failed"
        // Logs only when leaving an over or failed state. From within budget, or on the first
        // call, the message is null.
        if (budget == null) {
            val line = if (wasOver || wasFailed) "Cache watch: no budget limit now" else null
            val message = if (line != null) line + closePeak(now) else null
            val unchanged = "no-limit" == lastStatus
            lastStatus = "no-limit"
            return if (unchanged) null else message
        }
        // Logs the reason once per run of failures and leaves any open episode untouched.
        if (measure is Unmeasurable) {
            val message = "Cache watch could not measure: " + measure.reason
            val unchanged = "failed" == lastStatus
            lastStatus = "failed"
            return if (unchanged) null else message
        }
        // The episode is closed even with no line to log. A first call that is within budget
        // returns null.
        if (measure is Measured && measure.totalBytes <= budget) {
            val occupied = measure.totalBytes
            lowered = false
            val line = when {
                wasOver -> "Cache within budget again"
                wasFailed -> "Cache watch measures again, within budget"
                else -> null
            }
            val episode = closePeak(now)
            val message = if (line != null) "$line: occupied=$occupied budget=$budget$episode" else null
            val unchanged = "within" == lastStatus
            lastStatus = "within"
            return if (unchanged) null else message
        }
        // Past the two returns above, the measure is expected to be Measured and above budget.
        val measured = measure as Measured
        val occupied = measured.totalBytes
        val bytesByKey = measured.byTorrent
        val causes = sessions.map { session ->
            val release = session.release
            // The first matching branch wins. For example, a report 4000 ms old is Unknown even
            // when held is within the window.
            val cause = if (release == null) {
                OverBudgetCause.Unknown
            } else {
                val held = bytesByKey[session.key] ?: 0L
                when {
                    // Reports older than three seconds say nothing about this tick.
                    now - release.reportedAt > 3000L -> OverBudgetCause.Unknown
                    release.budget != budget -> OverBudgetCause.Unknown
                    release.windowBytes < 0L -> OverBudgetCause.Unknown
                    // For example, held 900 with windowBytes 1000 gives WindowIsWholeBudget.
                    held <= release.windowBytes -> OverBudgetCause.WindowIsWholeBudget
                    release.cutRefused -> OverBudgetCause.CutRefused
                    // With cutShortfall 500, a packShortfall of 500 gives
                    // NothingBehindToCutOrPack, while 300 falls to NothingBehindToCut.
                    release.cutShortfall > 0L && release.packShortfall >= release.cutShortfall ->
                        OverBudgetCause.NothingBehindToCutOrPack
                    release.cutShortfall > 0L -> OverBudgetCause.NothingBehindToCut
                    release.cutLagBytes > 0L -> OverBudgetCause.CutLag
                    release.zone == WindowState.Open -> OverBudgetCause.OutranTheCut
                    else -> OverBudgetCause.Unknown
                }
            }
            session to cause
        }
        // This is positive here, since occupied is above the budget.
        val excess = occupied - budget
        val paths = causes.joinToString(",") { (session, _) -> sessionLabel(session) }.ifEmpty { "none" }
        // The episode starts with this tick's excess and paths, and both are replaced only when a
        // later excess is larger.
        val episode = peak ?: PeakEpisode(now, excess, paths).also { peak = it }
        if (excess > episode.excess) {
            episode.excess = excess
            episode.paths = paths
        }
        peakExcessEver = max(peakExcessEver, excess)
        // Counts only sessions that are not closed. notOpen therefore includes closed sessions and
        // bytes under keys that no session names.
        val openBytes = sessions.filter { !it.closed }.sumOf { bytesByKey[it.key] ?: 0L }
        val loweredNote = if (lowered) " after the budget was lowered (#280)" else ""
        val sessionsText = causes.joinToString(", ") { (session, cause) ->
            val age = session.release?.let { now - it.reportedAt }
            "${sessionLabel(session)} held=${bytesByKey[session.key] ?: 0L} age=$age cause=${cause.name}"
        }.ifEmpty { "none" }
        // The state this line stands for: a repeat of it logs again only when the excess grew.
        val status = "over:$budget:$lowered:" +
            causes.map { (session, cause) -> session.key + ":" + session.closed + "=" + cause.name }.sorted()
        var message: String? = "Cache over budget$loweredNote: occupied=$occupied budget=$budget " +
            "excess=$excess notOpen=${occupied - openBytes}; sessions: $sessionsText"
        // For example, with the status unchanged, excesses of 100, 80 and 120 log, stay silent,
        // then log again.
        val grew = excess > lastExcess
        val unchanged = status == lastStatus
        lastStatus = status
        if (unchanged && !grew) {
            message = null
        }
        if (message != null) {
            // Only a logged line moves the mark, so an excess of 120 after a logged 100 and a
            // silent 80 is compared with 100.
            lastExcess = excess
        }
        return message
    }

    companion object {
        /** The label of a session key: at most eight characters of the key, with the part before a '/' appended after an '@'. */
        fun sessionLabel(session: SessionView): String {
            // For example, "abc/0123456789ab" gives "01234567@abc".
            val k = session.key
            return if (k.contains('/')) "${k.substringAfterLast('/').take(8)}@${k.substringBefore('/')}"
            else k.take(8)
        }
    }
}

/*
 * Starts a playback preparation for one caller by wrapping every playback parameter, plus a
 * per-call value from ca.d0.c(), into a SeasonLaunchAction that becomes the preparer's progress
 * handler. The preparer replays buffered progress into that handler and keeps it attached until
 * the byte source settles. After prepareTarget returns or throws, the per-call value has its e
 * called with null in a finally block.
 */
package app.tvdetails

import app.anime.StreamInfo
import app.preparation.SourceSelector
import app.tv.details.Delayable
import app.tv.details.StationEntry
import kotlinx.coroutines.CoroutineScope

/** Runs [preparer] with a progress handler bound to a job that is cancelled once the preparation settles. */
internal class PlaybackStarter(
    private val preparer: PlaybackPreparer,
    private val sessionRequest: CoroutineScope,
    private val viewModel: TvDetailsViewModel,
    private val sourceIndex: Int?,
    private val info: StreamInfo,
    private val details: StationEntry,
    private val flow: kotlinx.coroutines.Job,
    private val tracks: List<String>,
    private val autoPlay: Boolean,
    private val language: String,
    private val bitrate: Int?,
    private val phase: SourceSelector,
    private val source: PreparationBookmark,
    private val variantId: String?,
    private val fileName: String,
    private val subtitleLanguage: SubtitleSetting,
    private val displayName: Delayable,
    private val launch: () -> Unit,
) {
    suspend fun run(): FiltersResponseCompanion {
        // Created on each run, so every handler gets its own scope instead of one shared across
        // callers.
        val job = kotlinx.coroutines.Job()
        try {
            // The handler receives this starter's preparer and all of its request fields
            // unchanged; only scope differs from run to run.
            return preparer.prepareTarget(
                SeasonLaunchAction(
                    scope = job,
                    preparer = this@PlaybackStarter.preparer,
                    sessionRequest = this@PlaybackStarter.sessionRequest,
                    viewModel = this@PlaybackStarter.viewModel,
                    sourceIndex = this@PlaybackStarter.sourceIndex,
                    info = this@PlaybackStarter.info,
                    details = this@PlaybackStarter.details,
                    flow = this@PlaybackStarter.flow,
                    tracks = this@PlaybackStarter.tracks,
                    autoPlay = this@PlaybackStarter.autoPlay,
                    language = this@PlaybackStarter.language,
                    bitrate = this@PlaybackStarter.bitrate,
                    phase = this@PlaybackStarter.phase,
                    source = this@PlaybackStarter.source,
                    variantId = this@PlaybackStarter.variantId,
                    fileName = this@PlaybackStarter.fileName,
                    subtitleLanguage = this@PlaybackStarter.subtitleLanguage,
                    displayName = this@PlaybackStarter.displayName,
                    launch = this@PlaybackStarter.launch,
                ),
            )
        } finally {
            // Runs whether prepareTarget returns or throws, including on cancellation, so this
            // call happens on every exit path.
            job.cancel(null)
        }
    }
}

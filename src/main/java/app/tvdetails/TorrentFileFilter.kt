/*
 * Single function object with two uses, picked by constructor. The kind 0 form reacts to each
 * preparation event while its scope is active. It records the event on the view model and, when
 * filtering is on, starts timers, reschedules rechecks or resets jobs. The kind 1 form is a
 * predicate on a file index. It combines a selection-array check, whether the file is absent under
 * a directory, and a flag.
 */
package app.tvdetails

import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.tordelor.torrent.libtorrent.DeclaredFile
import app.preparation.BrakeAction
import app.preparation.CandidateOpened
import app.preparation.ConfirmingFallback
import app.preparation.Finished
import app.preparation.Probing
import app.preparation.Rechecking
import app.preparation.Reset
import app.preparation.WaitingState

/**
 * Kind 0 forwards preparation events to the view model; kind 1 tells whether a
 * file has a 0 entry in the selection array and is not yet on disk.
 */
class TorrentFileFilter private constructor(
    private val kind: Int,
    private val input: Any?,
    private val target: Any?,
    private val flag: Boolean,
    private val extra: Any?,
) : (Any?) -> Any? {
    constructor(input: CoroutineScope, vm: TvDetailsViewModel, filterOn: Boolean, episodeCount: Int?) : this(
        kind = 0,
        input = input,
        target = vm,
        flag = filterOn,
        extra = episodeCount,
    )

    constructor(selected: IntArray, files: ArrayList<DeclaredFile>, ru: File, disableUnselectedRu: Boolean) : this(
        kind = 1,
        input = selected,
        target = files,
        flag = disableUnselectedRu,
        extra = ru,
    )

    override fun invoke(state: Any?): Any? =
        when (kind) {
            0 -> {
                val scope = input as CoroutineScope
                val vm = target as TvDetailsViewModel
                val filterOn = flag
                val episodeCount = extra as Int?
                val event = state as BrakeAction
                // Events that arrive after the scope is cancelled are dropped entirely, not even
                // recorded.
                if (scope.isActive) {
                    vm.recordBrakeAction(event)
                    // With filtering off, events are only recorded and never change timers or
                    // jobs.
                    if (filterOn) {
                        when (event) {
                            is CandidateOpened ->
                                vm.startPlaybackTimer(
                                    status = event.status,
                                    fileLengthBytes = event.fileLengthBytes,
                                    episodeCount = episodeCount,
                                    promotionPrompt = false,
                                )
                            is Rechecking -> {
                                val progress = event.remainingMs
                                // The previous deferred job is cancelled first, so only the latest
                                // recheck countdown runs.
                                vm.deferredJob?.cancel(null)
                                vm.deferredJob =
                                    vm.viewModelScope.launch(
                                        block = SessionCoroutine(progress, vm, 0),
                                    )
                            }
                            Reset -> vm.cancelPendingJobs()
                            is WaitingState, Finished -> vm.updatePromptFlags(event)
                            is Probing, is ConfirmingFallback -> Unit
                        }
                    }
                }
                // Always returns Unit whatever the event; only the side effects matter.
                Unit
            }

            else -> {
                val enables = input as IntArray
                val files = target as ArrayList<DeclaredFile>
                val ru = extra as File
                val disableUnselectedRu = flag
                val fileIndex = state as Int
                // True when the helper yields 0 for the file's declared index against the enables
                // array.
                val routeToggle =
                    enables.getOrNull(files[fileIndex].index) == 0
                val existsRuF = File(ru, files[fileIndex].path).exists()
                // True only if that check holds, the file does not exist under ru, and the flag is
                // set. A file already present is never reported.
                routeToggle && !existsRuF && disableUnselectedRu
            }
        }
}

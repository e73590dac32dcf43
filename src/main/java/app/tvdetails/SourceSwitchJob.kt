/*
 * Runs one of three bodies picked by mode, each casting its untyped constructor arguments to that
 * branch's types. Mode 0 publishes the result of opening a hand-picked source on the view model,
 * but only while the request label and availability id still match, so stale results are dropped.
 * Mode 1 keeps a tab's client selection valid against the available list and moves focus to the
 * chosen entry. Any other mode passes a signed peer request to the session's
 * requestCache.getOrCompute with a CachedRequestLoader and returns what it gives back.
 */
package app.tvdetails

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import catalog.SourceRequest
import download.PlaybackHandle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.libtorrent.Account
import org.tordelor.torrent.libtorrent.CachedRequestLoader
import org.tordelor.torrent.libtorrent.SignedPeerRequest
import org.tordelor.torrent.libtorrent.TorrentAdder
import org.tordelor.torrent.libtorrent.TorrentSession
import playback.OpenResult
import playback.OpenSuccess
import playback.PreparationRefused
import playback.SourcesRefused
import requests.RequestContext
import requests.ValueTransform
import tabs.TabState

/**
 * Argument roles depend on mode; in mode 0 key is the label, target the profile id, option the
 * source name, source the OpenResult, holder the session ref and selection the SourceRequest.
 */
class SourceSwitchJob(private val mode: Int, private val receiver: Any?, private val key: Any?, private val target: Any?, private val option: Any?, private val source: Any?, private val holder: Any?, private val selection: Any?) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        when (mode) {
            0 -> {
                val vm = receiver as TvDetailsViewModel
                val result = source as OpenResult
                val label = key as String
                val profileId = target as String
                val sourceName = option as String
                val request = selection as SourceRequest
                // If either check fails nothing is published and holder keeps the session, so the
                // caller's finally block releases it.
                if (vm.isCurrentRequest(label) && vm.availabilityFlowHolder.value?.id == profileId) {
                    when (result) {
                        is PreparationRefused -> error("Playback switch returned preparation refusal")
                        is OpenSuccess -> {
                            val session = result.session
                            val fileName = session.getName2().toString()
                            // attachSession needs an active source, but publishing and the new
                            // PlaybackHandle happen either way.
                            vm.getActiveSource()?.let { activeSource ->
                                vm.attachSession(
                                    source = activeSource,
                                    quality = result.candidate.quality,
                                    path = listOf(fileName)
                                )
                            }
                            vm.onSourceSwapPublished(
                                sourceName = label,
                                candidate = result,
                                disableSubtitles = false
                            )
                            vm.downloadState = PlaybackHandle(session)
                            // The view model owns the session now, so the caller must not release it.
                            (holder as Ref.ObjectRef<Any?>).element = null
                        }
                        is SourcesRefused -> {
                            // rejections is keyed by source name; the picked source's entry
                            // becomes selectedClient (null when absent) and all keys become the
                            // ranking.
                            val rejections = result.rejections
                            val onlyFromBeginning = result.onlyFromBeginning
                            Log.w(
                                "TvDetailsViewModel",
                                "Hand-picked source $sourceName refused: ${result.reason} $rejections onlyFromBeginning=$onlyFromBeginning"
                            )
                            vm.applySelection(
                                request = request,
                                selectedClient = rejections[sourceName],
                                selectedClientFromBeginning = sourceName in onlyFromBeginning,
                                ranking = rejections.keys
                            )
                        }
                    }
                }
            }
            1 -> {
                val tab = receiver as TabState
                val errors = option as MutableMap<String, FocusRequester>
                val available = key as ArrayList<String>
                val profileFiles = target as FocusRequester
                val prepared = holder as MutableState<Boolean>
                val selectedClient = selection as MutableState<String?>
                // Read before prepared is overwritten: with prepared true and no current tab this
                // pass auto-picks, and prepared then drops to false so later passes pick only when
                // the old client vanished.
                val shouldAutoPick = prepared.value && tab.current == null
                prepared.value = tab.current != null
                // Example: available ["a","b"] with selected "c" counts as replaced, so "a" is
                // chosen and errors["a"] gets focus.
                val previousClientReplaced = selectedClient.value != null && selectedClient.value !in available
                if (tab.current == null && (shouldAutoPick || previousClientReplaced)) {
                    val current = selectedClient.value
                    val selected = current?.takeIf { it in available }
                        ?: available.firstOrNull()
                    selectedClient.value = selected
                    if (selected == null) {
                        profileFiles.requestFocus()
                    } else {
                        // getValue throws if no requester is registered for the selected entry.
                        errors.getValue(selected).requestFocus()
                    }
                }
                // Runs on every pass, dropping requesters whose keys are missing from source's
                // list.
                errors.keys.retainAll((source as ArrayList<String>).toSet())
            }
            else -> {
                val torrentSession = receiver as TorrentSession
                val sActionKey = key as SignedPeerRequest
                // A request without state fails before any cache lookup.
                val state = sActionKey.state ?: error("Required value was null.")
                val user = target as RequestContext
                val transformValue = option as ValueTransform
                val clientId = source as TorrentAdder
                val account = selection as Account
                val client = holder as Ref.ObjectRef<Any?>
                return torrentSession.requestCache.getOrCompute(
                    state,
                    user,
                    CachedRequestLoader(sActionKey, transformValue, user, clientId, torrentSession, account, client, 0)
                )
            }
        }
        // Modes 0 and 1 return Unit; only the last branch returns a value.
        return Unit
    }
}

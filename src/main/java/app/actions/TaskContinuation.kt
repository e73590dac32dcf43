/*
 * Packs many small coroutine bodies into one suspend function object. An integer branch picks the
 * body to run, and three untyped slots carry its inputs. Callers build an instance through one of
 * the constructors, which place their arguments into firstArg, secondArg and thirdArg in differing
 * orders, then invoke it with a CoroutineScope. Most branches re-check shared view-model or
 * controller state before acting, so a launch that has gone stale does nothing. Others save
 * torrent session state to disk, run a cleanup under a lock, or verify a downloaded update file.
 * The casts in each branch must match what the constructor call stored, or invoke throws a
 * ClassCastException.
 */
package app.actions

import app.lambdas.s_2
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import browse.BrowseState
import browse.BrowseViewModel
import episodes.EpisodesLoaded
import episodes.EpisodesViewModel
import feed.FeedState
import feed.FeedViewModel
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import jobs.SourceLoad
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import l6.u0_2
import listing.ListingState
import listing.ListingViewModel
import nb.LogLevel
import org.tordelor.common.platform.Platform
import manifest.UpdateManifest
import model.MediaDetails
import o1.f0_2
import org.tordelor.torrent.libtorrent.CleanupTicket
import org.tordelor.torrent.libtorrent.LibTorrentSession
import org.tordelor.torrent.libtorrent.SaveRequest
import org.tordelor.torrent.libtorrent.TorrentSession
import org.libtorrent4j.swig.session_params
import playback.LoadMoreTask
import playback.OverlayState
import playback.PageLoadTask
import playback.PendingSwitch
import playback.PlaybackController
import playback.SourceState
import player.FocusTargets
import app.player.PlayerViewModel
import stream.RefreshReason
import stream.StreamRefreshRequest
import stream.StreamUpdate
import tasks.LoadTask
import updates.AppUpdater
import verification.ApkVerifier
import verification.MultipleSigners
import verification.NoSigner
import verification.SingleSigner
import verification.VerificationError
import verification.VerificationFailure
import verification.VerificationSuccess
import app.ui4.y0_2

/**
 * Coroutine bodies for several screens and services; [branch] selects which one runs.
 */
class TaskContinuation private constructor(
    val branch: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : suspend (CoroutineScope) -> Any? {

    // The continuation arguments are accepted for the callers' sake and not used.
    constructor(first: Any?, second: Any?, completion: Continuation<*>?, branch: Int) :
        this(branch, first, second, null)

    /**
     * Places the first parameter in thirdArg and the next two in firstArg and secondArg; for
     * example (a, b, c, null, 7) gives firstArg b, secondArg c and thirdArg a.
     */
    constructor(third: Any?, first: Any?, second: Any?, completion: Continuation<*>?, branch: Int) :
        this(branch, first, second, third)

    /**
     * The swapped flag only selects this overload and is otherwise ignored; the parameters are
     * rotated, so (a, b, c, null, 8, true) gives firstArg c, secondArg a and thirdArg b.
     */
    constructor(
        second: Any?,
        third: Any?,
        first: Any?,
        completion: Continuation<*>?,
        branch: Int,
        swapped: Boolean
    ) : this(branch, first, second, third)

    /**
     * Fixes the branch at 4, with the list in firstArg, the query state in secondArg and the s_2
     * value in thirdArg, which is the layout branch 4 casts back.
     */
    constructor(
        items: ArrayList<*>,
        focus: s_2,
        query: MutableState<*>,
        completion: Continuation<*>?
    ) : this(4, items, query, focus)

    /**
     * Fixes the branch at 3, with the overlay in firstArg, the focus targets in secondArg and the
     * fallback in thirdArg.
     */
    constructor(
        overlay: OverlayState,
        targets: FocusTargets,
        fallback: s_2,
        completion: Continuation<*>?
    ) : this(3, overlay, targets, fallback)

    /**
     * Runs the body chosen by branch. Branch 18 returns whatever its supplied function returns,
     * branch 19 returns a verification outcome, and the default returns the second launched Job;
     * all other branches return Unit. Any branch number outside 0 to 19 falls through to the
     * default.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (branch) {
            // Branch 0 consumes a one-shot flag: when the boolean state is set, it is cleared and
            // b() is called on thirdArg; when it is clear, b() is called on firstArg.
            0 -> {
                val pending = secondArg as MutableState<Boolean>
                if (pending.value) {
                    // The flag is cleared before the call, so a second invocation takes the
                    // firstArg path instead of repeating the thirdArg one.
                    pending.value = false
                    (thirdArg as s_2).b()
                } else {
                    (firstArg as s_2).b()
                }
                return Unit
            }

            // Branch 1 calls b() on thirdArg when secondArg is non-null and on firstArg otherwise;
            // secondArg is only tested and never cast.
            1 -> {
                ((if (secondArg != null) thirdArg else firstArg) as s_2).b()
                return Unit
            }

            // Branch 2 asks for the next listing page only when the boolean state in firstArg is
            // true and pages remain.
            2 -> {
                val listingState = secondArg as State<ListingState>
                if ((firstArg as State<Boolean>).value) {
                    // For example, page 3 of 5 with no load running passes, while page 5 of 5, a
                    // null pagination or isLoadingMore set to true stops here.
                    val pagination = listingState.value.pagination
                    if (pagination != null && pagination.page < pagination.totalPages &&
                        !listingState.value.isLoadingMore
                    ) {
                        val viewModel = thirdArg as ListingViewModel
                        // The same conditions are read again from the view model's current state
                        // rather than the State snapshot, so a load started after the snapshot was
                        // taken is not requested twice.
                        val current = viewModel.state.value
                        val currentPagination = current.pagination
                        if (currentPagination != null && !current.isLoadingMore &&
                            currentPagination.page < currentPagination.totalPages
                        ) {
                            viewModel.loadNextPage(false)
                        }
                    }
                }
                return Unit
            }

            // Branch 3 calls b() on the dialog focus target while the overlay has an active
            // dialog, and on the fallback otherwise.
            3 -> {
                (if ((firstArg as OverlayState).activeDialog != null) {
                    (secondArg as FocusTargets).dialog
                } else {
                    thirdArg as s_2
                }).b()
                return Unit
            }

            4 -> {
                // Branch 4 calls b() on thirdArg only when the query string is absent from the
                // list; the cast throws if the state's value is null or not a String.
                if (!(firstArg as Iterable<*>).contains(
                        (secondArg as State<*>).value as String
                    )
                ) {
                    (thirdArg as s_2).b()
                }
                return Unit
            }

            // Branch 5 applies a stream update for the player's current item, offering it to the
            // refresh handler first when the update needs confirmation.
            5 -> {
                val player = secondArg as h4.c0_2
                val viewModel = firstArg as PlayerViewModel
                val currentItem = viewModel.currentItem
                // The update is ignored when it is null, equals the last applied update, or
                // carries an id different from the current item's id.
                val update = thirdArg as StreamUpdate?
                if (update != null && update != viewModel.lastUpdate && update.id == currentItem.id) {
                    val title = currentItem.title
                    // The action is built once and is either handed to the handler or run directly
                    // below; the value 3 is passed through to PendingAction as given.
                    val action = PendingAction(viewModel, update, title, 3)
                    if (update.requiresConfirmation) {
                        val handler =
                            viewModel.refreshHandler.value as (StreamRefreshRequest, PendingAction) -> Boolean
                        val streamId = update.id
                        val url = update.url
                        val position = player.Y()
                        val duration = player.duration
                        // A duration of zero or less is treated as unknown and sent as null; for
                        // example, 0L becomes null while 90000L passes unchanged.
                        val knownDuration =
                            if (duration > 0L) {
                                duration
                            } else {
                                null
                            }
                        // Records whether the item being refreshed is also the view model's active
                        // item.
                        val isActiveItem = viewModel.activeItem.id == currentItem.id
                        val reason = RefreshReason.StreamRefresh
                        // When the handler returns true, it has taken over the action, so it is
                        // not run here; false falls through and runs it immediately.
                        if (handler.invoke(
                                StreamRefreshRequest(
                                    streamId,
                                    url,
                                    position,
                                    knownDuration,
                                    isActiveItem,
                                    reason
                                ), action
                            )
                        ) {
                            return Unit
                        }
                    }
                    // Reached when no confirmation is needed or the handler declined the request.
                    action.invoke()
                }
                return Unit
            }

            6 -> {
                // Branch 6 hides the overlay when either thirdArg or firstArg is non-null; when
                // both are null, nothing happens.
                if (thirdArg != null || firstArg != null) {
                    (secondArg as PlayerViewModel).setOverlayVisible(false)
                }
                return Unit
            }

            // Branch 7 completes a pending switch only if it is still the controller's current
            // switch, is still tied to the request in secondArg and has no result yet, so a
            // superseded or finished switch is left alone.
            7 -> {
                val controller = thirdArg as PlaybackController
                val pending = firstArg as PendingSwitch
                // Identity comparison is used, so an equal but distinct PendingSwitch or request
                // does not match.
                if (controller.pendingSwitch === pending && pending.request === secondArg && pending.result == null) {
                    // Both fields are cleared before acting, so the same switch cannot be
                    // completed twice.
                    pending.request = null
                    pending.result = null
                    val targetId = pending.targetId
                    // With a target id, the controller switches to it using its stored options;
                    // without one, the current item resumes.
                    if (targetId != null) {
                        controller.switchTo(targetId, controller.switchOptions)
                    } else {
                        controller.resumeCurrent()
                    }
                }
                return Unit
            }

            // Branch 8 applies a source only while it is still active, still bound to this request
            // and still on the episode the controller shows; clearing the request first marks it
            // as handled.
            8 -> {
                val controller = thirdArg as PlaybackController
                val source = firstArg as SourceState
                if (controller.activeSource === source && source.request === secondArg &&
                    controller.currentEpisodeId == source.episodeId
                ) {
                    source.request = null
                    controller.applySource(source)
                }
                return Unit
            }

            9 -> {
                val load = thirdArg as SourceLoad
                // Branch 9 reports the source as failed with the reason "cancelled" when the load
                // ended without a result; a load that has a result is left alone.
                if (load.result == null) {
                    (firstArg as PlaybackController).failSource(
                        secondArg as SourceState,
                        load,
                        "cancelled"
                    )
                }
                return Unit
            }

            // Branch 10 opens the fetched details, or shows the unavailable state for the value in
            // secondArg when the details are null.
            10 -> {
                val controller = firstArg as PlaybackController
                val details = thirdArg as MediaDetails?
                if (details == null) {
                    controller.showUnavailable(
                        secondArg as String,
                        false
                    )
                } else {
                    // Reset runs before open, so the new details start on a controller cleared of
                    // the previous item; the true flag is passed as given.
                    controller.reset()
                    controller.open(details, true)
                }
                return Unit
            }

            // Branch 11 finishes a scheduled retry only when the job in firstArg is still the
            // source's retry job, so an older retry that was replaced does nothing.
            11 -> {
                val source = thirdArg as SourceState
                if (source.retryJob === firstArg) {
                    val controller = secondArg as PlaybackController
                    // The source must also still be active, still retrying and still on the
                    // controller's current episode.
                    if (controller.activeSource === source && source.isRetrying &&
                        controller.currentEpisodeId == source.episodeId
                    ) {
                        // The retry fields are reset together, with retryAt back to 0, before the
                        // source is applied again.
                        source.isRetrying = false
                        source.retryJob = null
                        source.retryAt = 0L
                        controller.applySource(source)
                    }
                }
                return Unit
            }

            // Branch 12 starts the next feed load when the visibility state is true, the snapshot
            // has more items and nothing is loading.
            12 -> {
                val feedState = secondArg as State<FeedState>
                val visible = firstArg as State<Boolean>
                if (visible.value && feedState.value.hasMore && !feedState.value.isLoading) {
                    val viewModel = thirdArg as FeedViewModel
                    val stateFlow = viewModel.state
                    val current = stateFlow.value
                    // The check is repeated against the flow's live value, and isLoading is set
                    // before the launch, so a second run sees the flag and stops.
                    if (!current.isLoading && current.hasMore) {
                        stateFlow.update { it.copy(isLoading = true) }
                        // The job is stored on the view model; LoadTask receives the state
                        // captured before isLoading was set, along with the value 6.
                        viewModel.loadJob =
                            viewModel.viewModelScope.launch(block = LoadTask(viewModel, current, null, 6))
                    }
                }
                return Unit
            }

            // Branch 13 passes to navigator.b().b each entry of the set in secondArg that is
            // neither in the list at navigator.b().e.h nor in the collection in firstArg.
            13 -> {
                val entries = (secondArg as State<*>).value as Set<l6.l_2>
                val navigator: u0_2 = thirdArg as m6.o_2
                val inTransition = firstArg as Collection<*>
                for (entry in entries) {
                    // The list is read again on every pass, so any change made by an earlier call
                    // is seen by later checks; both contains calls are linear, so cost grows with
                    // the sizes of both collections.
                    if (!(navigator.b().e.h.value as List<*>).contains(entry) && !inTransition.contains(entry)) {
                        navigator.b().b(entry)
                    }
                }
                return Unit
            }

            // Branch 14 follows the same steps as branch 12 for the browse screen, launching
            // LoadMoreTask with the value 10.
            14 -> {
                val browseState = secondArg as State<BrowseState>
                val visible = firstArg as State<Boolean>
                if (visible.value && browseState.value.hasMore && !browseState.value.isLoading) {
                    val viewModel = thirdArg as BrowseViewModel
                    val stateFlow = viewModel.state
                    val current = stateFlow.value
                    if (!current.isLoading && current.hasMore) {
                        stateFlow.update { it.copy(isLoading = true) }
                        viewModel.loadJob =
                            viewModel.viewModelScope.launch(block = LoadMoreTask(viewModel, current, null, 10))
                    }
                }
                return Unit
            }

            15 -> {
                // Branch 15 loads the next episodes page when the screen is visible and the
                // snapshot shows loaded episodes, then checks the view model's live state again
                // before acting.
                if ((firstArg as State<Boolean>).value && (secondArg as State<*>).value is EpisodesLoaded) {
                    val viewModel = thirdArg as EpisodesViewModel
                    val current = viewModel.state.value
                    if (current is EpisodesLoaded) {
                        val pageJob = viewModel.pageJob
                        // A page job that is null or no longer active allows a new one; an active
                        // job means a page is already being loaded.
                        if (pageJob == null || !pageJob.isActive) {
                            val pagination = current.pagination
                            if (pagination != null) {
                                val loadedPage = viewModel.loadedPage
                                // The next page comes from loadedPage rather than the pagination's
                                // own page; for example, loadedPage 2 with totalPages 4 requests
                                // page 3, while loadedPage 4 stops.
                                if (loadedPage < pagination.totalPages) {
                                    val query = current.query
                                    viewModel.pageJob = viewModel.viewModelScope.launch(
                                        block = PageLoadTask(viewModel, query, loadedPage + 1, null, 1)
                                    )
                                }
                            }
                        }
                    }
                }
                return Unit
            }

            // Branch 16 always polls alerts first, then may take a snapshot of the libtorrent
            // session state and write it to the session's state file.
            16 -> {
                val session = firstArg as LibTorrentSession
                val request = secondArg as SaveRequest?
                session.alertListener.pollAlerts()
                // Without a request the state is saved only while torrents are active
                val shouldSave = if (request == null) {
                    session.activeTorrents.get() > 0
                } else {
                    // An explicit request decides by its own persist flag, however many torrents
                    // are active.
                    request.persist
                }
                if (shouldSave) {
                    // Any failure while reading the state is caught here, logged below and ends in
                    // no write, instead of ending the coroutine with an error.
                    val result = runCatching {
                        val handle = session.sessionHandle
                        val swigSession = handle.session
                        // A missing native session yields null, which skips the write without any
                        // warning.
                        if (swigSession == null) {
                            null
                        } else {
                            // The session state is serialized into a native byte vector, which is
                            // then copied element by element into a Kotlin ByteArray.
                            val byteVector = session_params.write_session_params_buf(
                                swigSession.session_state()
                            )
                            val size = byteVector.size()
                            val bytes = ByteArray(size)
                            for (index in 0 until size) {
                                bytes[index] = byteVector.get(index)
                            }
                            bytes
                        }
                    }
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        // The warning carries the caught error; the bytes read below are then
                        // null, so nothing is written.
                        Platform.current().log(
                            LogLevel.Warn, "LibTorrentSession", "Не удалось снять состояние сессии",
                            error
                        )
                    }
                    val bytes = result.getOrNull()
                    // A null or empty snapshot is not written, so an existing state file is left
                    // as it was.
                    if (bytes != null && bytes.size != 0) {
                        val stateFile = session.stateStore.file
                        var saved = false
                        if (bytes.size != 0) {
                            // Write to a temporary file first, then move it into place
                            val parentFile = stateFile.parentFile
                            // The temporary file sits in the same directory as the state file,
                            // with .tmp appended to its name, so the rename stays within one
                            // directory.
                            val tempFile = File(parentFile, stateFile.name + ".tmp")
                            try {
                                parentFile?.mkdirs()
                                tempFile.writeBytes(bytes)
                                // renameTo returns false rather than throwing; on false, the
                                // temporary file is deleted and the state counts as not saved.
                                val renamed = tempFile.renameTo(stateFile)
                                if (!renamed) {
                                    tempFile.delete()
                                }
                                saved = renamed
                            } catch (e: IOException) {
                                // An IOException while creating directories or writing also
                                // deletes the temporary file and leaves saved false, which
                                // triggers the warning below.
                                tempFile.delete()
                            }
                        }
                        // This warning reports that a non-empty snapshot could not be stored on
                        // disk.
                        if (!saved) {
                            Platform.current().log(
                                LogLevel.Warn,
                                "LibTorrentSession",
                                "Состояние сессии не записано на диск",
                                null
                            )
                        }
                    }
                }
                return Unit
            }

            // Branch 17 runs a cleanup action under the session lock, and only if the ticket is
            // still current after the state sync.
            17 -> {
                val torrentSession = thirdArg as TorrentSession
                val lock = torrentSession.lock
                val ticket = firstArg as CleanupTicket
                val cleanup = secondArg as PendingAction
                // The lock is taken before syncState and released in finally, so the sync, the
                // ticket check and the cleanup run together under it, and the lock is released
                // even if one of them throws.
                lock.lock()
                try {
                    TorrentSession.syncState(torrentSession)
                    if (ticket.isCurrent()) {
                        // Errors from the cleanup are caught and logged with the info hash rather
                        // than passed on.
                        val error = runCatching {
                            cleanup.invoke()
                            Unit
                        }.exceptionOrNull()
                        if (error != null) {
                            val infoHash = torrentSession.infoHash
                            val message = "Next episode cleanup failed: $error infoHash=$infoHash"
                            Platform.current().log(LogLevel.Warn, "TorrentSession", message, null)
                        }
                    }
                } finally {
                    lock.unlock()
                }
                return Unit
            }

            18 -> {
                // Branch 18 calls the function in thirdArg with the two files and returns its
                // result unchanged.
                return (thirdArg as (File, File) -> Any?).invoke(
                    firstArg as File,
                    secondArg as File
                )
            }

            // Branch 19 checks a downloaded update file against its manifest. It returns a
            // VerificationFailure naming the first check that fails, or a VerificationSuccess. The
            // checks run in this order: file present, size range, hash format, measured size,
            // measured hash, archive readable, signer, package name, version, certificate.
            19 -> {
                val updater = thirdArg as AppUpdater
                val verifier = updater.verifier
                val apkFile = firstArg as File
                val manifest = secondArg as UpdateManifest
                val appInfo = updater.appInfo
                val installedVersionCode = appInfo.versionCode
                val buildType = appInfo.buildType
                val pinCertificate = appInfo.pinCertificate
                val appPackageName = appInfo.packageName
                // Expected signing certificate fingerprint for each application id
                val pinnedFingerprint = when (appPackageName) {
                    "org.tordelor.tv" -> "96A61A7672B35E6181828F0A3854C1910F1B1057E8AE07E08BB58900DDFE698D"
                    "org.tordelor.tordelor_app" -> "76B2CD90467B20CB132D03A89CC427A8F5CEB60D0B0995B6BCABCE6E2B5700D9"
                    else -> null
                }
                // The verifier's context supplies both the package manager and the package name
                // that the archive must carry.
                val context = verifier.context
                val newVersionCode = manifest.versionCode
                val expectedSha256 = manifest.sha256
                // Every path below assigns outcome exactly once, except the IO error path, which
                // returns directly.
                val outcome: Any
                if (!apkFile.isFile) {
                    outcome = VerificationFailure(VerificationError.FILE_MISSING)
                } else {
                    // 157286401 is one more than 150 × 1024 × 1024 = 157286400, so the strict
                    // less-than admits exactly 150 MiB; for example, an expected size of 0 or
                    // 157286401 fails, as does a file whose length differs from the manifest.
                    val expectedSize = manifest.size
                    // The archive must be between 1 byte and 150 MiB and match the announced size
                    if (1L <= expectedSize && expectedSize < 157286401L && apkFile.length() == expectedSize) {
                        // A manifest hash that does not match the expected pattern is reported as
                        // a checksum mismatch before any hashing takes place.
                        if (!ApkVerifier.SHA256_PATTERN.matches(expectedSha256)) {
                            outcome = VerificationFailure(VerificationError.CHECKSUM_MISMATCH)
                        } else {
                            val digest = try {
                                // digest returns a pair of the byte count and the hash, so the
                                // size is checked again against the bytes actually read.
                                ApkVerifier.digest(apkFile)
                            } catch (e: IOException) {
                                return VerificationFailure(VerificationError.IO_ERROR)
                            }
                            val actualSize = digest.first
                            val actualSha256 = digest.second
                            if (actualSize != expectedSize) {
                                outcome = VerificationFailure(VerificationError.SIZE_MISMATCH)
                            } else if (actualSha256 != expectedSha256) {
                                // The hash comparison is exact string equality, so the letter case
                                // of the manifest hash must match what digest returns.
                                outcome = VerificationFailure(VerificationError.CHECKSUM_MISMATCH)
                            } else {
                                val absolutePath = apkFile.absolutePath
                                val packageManager = context.packageManager
                                val sdkInt = Build.VERSION.SDK_INT
                                // The archive lookup uses the API available on the running SDK:
                                // the flags object from 33, GET_SIGNING_CERTIFICATES from 28 and
                                // GET_SIGNATURES below 28.
                                val archiveInfo = if (sdkInt >= 33) {
                                    packageManager.getPackageArchiveInfo(
                                        absolutePath,
                                        PackageManager.PackageInfoFlags.of(
                                            PackageManager.GET_SIGNING_CERTIFICATES.toLong()
                                        )
                                    )
                                } else if (sdkInt >= 28) {
                                    packageManager.getPackageArchiveInfo(
                                        absolutePath,
                                        PackageManager.GET_SIGNING_CERTIFICATES
                                    )
                                } else {
                                    packageManager.getPackageArchiveInfo(absolutePath, PackageManager.GET_SIGNATURES)
                                }
                                // A null result means the package manager could not read the file
                                // as a package.
                                if (archiveInfo == null) {
                                    outcome = VerificationFailure(VerificationError.ARCHIVE_UNREADABLE)
                                } else {
                                    // Exactly one signer is required; no signer or several signers
                                    // fail outright.
                                    outcome = when (val signer = ApkVerifier.signerOf(archiveInfo)) {
                                        NoSigner -> VerificationFailure(VerificationError.MISSING_SIGNATURE)
                                        MultipleSigners -> VerificationFailure(VerificationError.MULTIPLE_SIGNERS)
                                        is SingleSigner -> {
                                            val fingerprint = signer.fingerprint
                                            // Both the archive and the manifest must name the
                                            // running app's package, taken from the context rather
                                            // than from appInfo.packageName.
                                            val packageName = context.packageName
                                            if (archiveInfo.packageName == packageName &&
                                                manifest.packageName == packageName
                                            ) {
                                                // From API 28 longVersionCode is read; below that,
                                                // the int versionCode is widened to Long.
                                                val archiveVersionCode = if (sdkInt >= 28) {
                                                    archiveInfo.longVersionCode
                                                } else {
                                                    archiveInfo.versionCode.toLong()
                                                }
                                                // The new version code must be strictly greater than
                                                // the installed one; for example, installed 41 with
                                                // manifest 41 fails, while 42 goes on to the next
                                                // checks.
                                                if (newVersionCode <= installedVersionCode) {
                                                    VerificationFailure(VerificationError.VERSION_NOT_NEWER)
                                                } else if (archiveVersionCode != newVersionCode.toLong()) {
                                                    VerificationFailure(VerificationError.VERSION_CODE_MISMATCH)
                                                } else if (archiveInfo.versionName != manifest.versionName) {
                                                    VerificationFailure(VerificationError.VERSION_NAME_MISMATCH)
                                                } else {
                                                    val error: VerificationError?
                                                    if (buildType == "release" && pinCertificate) {
                                                        // Release builds must match both the pinned and the installed certificate
                                                        val pinned: String?
                                                        if (pinnedFingerprint != null) {
                                                            // The pin is uppercased with the US locale and must
                                                            // still match the fingerprint pattern; an unknown
                                                            // package and a malformed pin both leave pinned
                                                            // null, which fails as a certificate mismatch.
                                                            val upperCase = pinnedFingerprint.uppercase(Locale.US)
                                                            pinned = if (ApkVerifier.FINGERPRINT_PATTERN.matches(upperCase)) {
                                                                upperCase
                                                            } else {
                                                                null
                                                            }
                                                        } else {
                                                            pinned = null
                                                        }
                                                        if (pinned == null) {
                                                            error = VerificationError.CERTIFICATE_MISMATCH
                                                        } else {
                                                            // The signer must equal both the pin and the
                                                            // installed app's certificate; an unreadable
                                                            // installed signature is reported before any
                                                            // comparison.
                                                            val installedSignature =
                                                                verifier.installedSignature(packageName)
                                                            error = if (installedSignature == null) {
                                                                VerificationError.INSTALLED_APP_SIGNATURE_UNAVAILABLE
                                                            } else if (fingerprint != pinned ||
                                                                fingerprint != installedSignature
                                                            ) {
                                                                VerificationError.CERTIFICATE_MISMATCH
                                                            } else {
                                                                null
                                                            }
                                                        }
                                                    } else {
                                                        // Other build types, and release builds without
                                                        // pinning, compare only against the installed
                                                        // certificate.
                                                        val installedSignature =
                                                            verifier.installedSignature(packageName)
                                                        error = if (installedSignature == null) {
                                                            VerificationError.INSTALLED_APP_SIGNATURE_UNAVAILABLE
                                                        } else if (fingerprint != installedSignature) {
                                                            VerificationError.CERTIFICATE_MISMATCH
                                                        } else {
                                                            null
                                                        }
                                                    }
                                                    if (error != null) {
                                                        VerificationFailure(error)
                                                    } else {
                                                        // Success carries the size and hash measured from
                                                        // the file, together with the signer fingerprint.
                                                        VerificationSuccess(actualSize, actualSha256, fingerprint)
                                                    }
                                                }
                                            } else {
                                                VerificationFailure(VerificationError.PACKAGE_NAME_MISMATCH)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Reached when the expected size is out of range or the file length
                        // differs from it.
                        outcome = VerificationFailure(VerificationError.SIZE_MISMATCH)
                    }
                }
                return outcome
            }

            else -> {
                // The default branch launches two coroutines from y.d0 with the values 1 and 2.
                // Both use UNDISPATCHED, so each runs in the caller's thread until its first
                // suspension. The first is launched before the second, and only the second Job is
                // returned.
                val start = CoroutineStart.UNDISPATCHED
                val first = firstArg as f0_2
                val second = secondArg as y0_2
                scope.launch(start = start, block = y.d0(first, second, null, 1))
                return scope.launch(start = start, block = y.d0(first, second, null, 2))
            }
        }
    }
}

/*
 * Flow collector whose mode selects which TvDetailsViewModel flow it consumes; each emission
 * updates view-model fields or state flows. Modes 0 and 1 track autoplay and source availability,
 * mode 2 turns content load results into UI state and restarts per-item jobs, and mode 3 applies
 * watch progress. Mode 5 starts play-from-start once a season loads, and modes 4 and the default
 * copy a Long into the source menu or the torrent prompt state.
 */
package app.tvdetails;

import android.util.Log;
import app.anime.ContentItem;
import app.anime.Episode;
import app.anime.Season;
import app.anime.WatchProgress;
import app.content.SourceRecheckState;
import app.data.Failure;
import app.data.LoadResult;
import app.data.Loading;
import app.data.NotFoundException;
import app.data.Success;
import app.tasks.DispatchingSuspendLambda;
import java.util.ArrayList;

public final class ViewModelCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final int mode;
    public final TvDetailsViewModel viewModel;

    public ViewModelCollector(TvDetailsViewModel tvDetailsViewModel, int mode) {
        this.mode = mode;
        this.viewModel = tvDetailsViewModel;
    }

    @Override
    public final Object d(Object obj, kotlin.coroutines.Continuation continuation) {
        // episodeId is shared: mode 2 uses it for the error text and mode 3 for the episode id
        // read from progress.
        String episodeId;
        long durationMs;
        switch (this.mode) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                TvDetailsViewModel tvDetailsViewModel = this.viewModel;
                // Stored before the checks, so later reads see the new autoplay value.
                tvDetailsViewModel.autoPlayPending = booleanValue;
                if (!booleanValue) {
                    // Turning autoplay off revokes with reason "dismissed".
                    tvDetailsViewModel.revokeSync("dismissed");
                }
                CacheRow cacheRow = tvDetailsViewModel.defaultSource;
                if (cacheRow != null) {
                    long longValue = ((Number) tvDetailsViewModel.elapsedMsState.getValue()).longValue();
                    // A default source whose stamp no longer matches the current elapsed values is
                    // stale, so it is revoked with reason "target".
                    if (!cacheRow.stamp.matches(longValue, tvDetailsViewModel.elapsedMillis())) {
                        tvDetailsViewModel.revokeSync("target");
                    }
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                boolean hasSource = ((Boolean) obj).booleanValue();
                TvDetailsViewModel tvDetailsViewModel2 = this.viewModel;
                tvDetailsViewModel2.hasSource = hasSource;
                // Storing the flag before the refresh lets the refresh see the new value.
                tvDetailsViewModel2.refreshCurrentTarget();
                return kotlin.Unit.INSTANCE;
            case 2:
                LoadResult loadResult = (LoadResult) obj;
                TvDetailsViewModel tvDetailsViewModel3 = this.viewModel;
                kotlinx.coroutines.flow.MutableStateFlow mutableStateFlow = tvDetailsViewModel3.uiState;
                // Loading resets the screen to Idle, failures become an ErrorResult with a
                // message, and success starts the per-item work.
                if (loadResult instanceof Loading) {
                    mutableStateFlow.getClass();
                    mutableStateFlow.m(null, Idle.INSTANCE);
                } else if (loadResult instanceof Failure) {
                    Throwable th = ((Failure) loadResult).error;
                    if (th instanceof NotFoundException) {
                        // A missing title gets a fixed not-in-catalog message rather than the
                        // exception text.
                        episodeId = "Такого тайтла нет в каталоге";
                    } else {
                        episodeId = th.getMessage();
                        if (episodeId == null) {
                            // Other failures use the exception message, falling back to a generic
                            // load-error text when it is null.
                            episodeId = "Ошибка загрузки контента";
                        }
                    }
                    ErrorResult errorResult = new ErrorResult(episodeId);
                    mutableStateFlow.getClass();
                    mutableStateFlow.m(null, errorResult);
                } else if (loadResult instanceof Success) {
                    ContentItem contentItem = (ContentItem) ((Success) loadResult).data;
                    String id = contentItem.getId();
                    kotlinx.coroutines.Job oldLoadJob = tvDetailsViewModel3.loadJob2;
                    // The previous watchdog job is cancelled before a new one is launched, so at
                    // most one runs, always for the latest item.
                    if (oldLoadJob != null) {
                        oldLoadJob.cancel((java.util.concurrent.CancellationException) null);
                    }
                    // The watchdog is keyed on the item's id, and the job is kept so the next
                    // success can cancel it.
                    tvDetailsViewModel3.loadJob2 = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.n0_2.j(tvDetailsViewModel3), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PlaybackWatchdog(0, null, id, tvDetailsViewModel3));
                    // This launch runs on the content repository's context and is not stored, so
                    // nothing here cancels it on a later success.
                    kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.n0_2.j(tvDetailsViewModel3), tvDetailsViewModel3.contentRepository, kotlinx.coroutines.CoroutineStart.DEFAULT, new DispatchingSuspendLambda(tvDetailsViewModel3, contentItem, null, 11));
                    kotlinx.coroutines.Job oldEpisodeJob = tvDetailsViewModel3.episodeJob;
                    // Same replace-then-launch rule for the episode job.
                    if (oldEpisodeJob != null) {
                        oldEpisodeJob.cancel((java.util.concurrent.CancellationException) null);
                    }
                    tvDetailsViewModel3.episodeJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.n0_2.j(tvDetailsViewModel3), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new androidx.lifecycle.f0_2(contentItem, tvDetailsViewModel3, null));
                } else {
                    // Any other LoadResult subtype is rejected by throwing.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                return kotlin.Unit.INSTANCE;
            case 3:
                WatchProgress watchProgress = (WatchProgress) obj;
                TvDetailsViewModel tvDetailsViewModel4 = this.viewModel;
                // The raw progress is published before the guard below, so null progress is stored
                // too.
                tvDetailsViewModel4.lookupFlow.setValue(watchProgress);
                kotlinx.coroutines.flow.MutableStateFlow mutableStateFlow2 = tvDetailsViewModel4.getPlayerState;
                Boolean bool = Boolean.TRUE;
                mutableStateFlow2.getClass();
                mutableStateFlow2.m(null, bool);
                // Progress is applied only with an episode id and a positive duration, which keeps
                // the division below from dividing by zero.
                if (watchProgress != null && (episodeId = watchProgress.episodeId) != null && (durationMs = watchProgress.durationMs) > 0) {
                    // A completed episode counts as 1.0; otherwise it is position over duration,
                    // e.g. 30,000 ms of 120,000 ms gives 0.25.
                    tvDetailsViewModel4.updateProgress(episodeId, watchProgress.completed ? 1.0f : ((float) watchProgress.positionMs) / ((float) durationMs), watchProgress.positionMs, watchProgress.lastWatchedAt, durationMs);
                }
                // Playback state and current target are recomputed after every emission, even one
                // without usable progress.
                tvDetailsViewModel4.updatePlaybackState();
                tvDetailsViewModel4.refreshCurrentTarget();
                return kotlin.Unit.INSTANCE;
            case 4:
                Long l = (Long) obj;
                kotlinx.coroutines.flow.MutableStateFlow mutableStateFlow3 = this.viewModel.candidatesStateFlow;
                Object value;
                SourceMenu sourceMenu;
                do {
                    value = mutableStateFlow3.getValue();
                    sourceMenu = (SourceMenu) value;
                } while (!mutableStateFlow3.k(value, sourceMenu != null ? SourceMenu.copy$default(sourceMenu, null, null, null, new SourceRecheckState(l), null, null, 239) : null));
                return kotlin.Unit.INSTANCE;
            case 5:
                LoadResult loadResult2 = (LoadResult) obj;
                if (loadResult2 instanceof Success) {
                    Season season = (Season) ((Success) loadResult2).data;
                    ArrayList arrayList = season.episodes;
                    // An empty season is ignored, so play-from-start only starts when there is an
                    // episode to enter.
                    if (!arrayList.isEmpty()) {
                        TvDetailsViewModel tvDetailsViewModel5 = this.viewModel;
                        TvDetailsViewModel.applyEpisodeRange(tvDetailsViewModel5, season);
                        Episode episode = (Episode) o7.g_2.z(arrayList);
                        if (episode == null) {
                            // When the first lookup yields no episode, the second helper on the
                            // same list supplies one.
                            episode = (Episode) kotlin.collections.CollectionsKt.first(arrayList);
                        }
                        TvDetailsViewModel.enterState(tvDetailsViewModel5, episode, null, 28);
                    }
                } else if (loadResult2 instanceof Failure) {
                    // A failed season load is only logged, and the screen state is left unchanged.
                    kotlin.coroutines.jvm.internal.Boxing.boxInt(Log.e("TvDetailsViewModel", "Error loading season for play-from-start: " + ((Failure) loadResult2).error.getMessage()));
                } else if (!(loadResult2 instanceof Loading)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                return kotlin.Unit.INSTANCE;
            default:
                Long l2 = (Long) obj;
                kotlinx.coroutines.flow.MutableStateFlow mutableStateFlow4 = this.viewModel.promptUiState;
                while (true) {
                    Object value2 = mutableStateFlow4.getValue();
                    TorrentPreparationState torrentPreparationState = (TorrentPreparationState) value2;
                    // Same retry pattern as mode 4: copies the prompt state with the new Long and
                    // keeps null as null.
                    TorrentPreparationState torrentPreparationState2 = torrentPreparationState != null ? TorrentPreparationState.copy$default(torrentPreparationState, null, null, null, null, null, l2, false, false, null, 1983) : null;
                    if (mutableStateFlow4.k(value2, torrentPreparationState2)) {
                        return kotlin.Unit.INSTANCE;
                    }
                }
        }
    }
}

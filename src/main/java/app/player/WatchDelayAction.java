/*
 * A no-argument callback that does one of two things, picked by kind. Kind 0 updates a
 * KeyedRetryLoader key, then runs either the watch callback or the dismiss callback. Kind 1 runs a
 * pending-episode flow on a TvDetailsViewModel: it calls m on episodeState, switches the season
 * when needed, then starts playback. The generic fields first, second and third hold whichever
 * objects the chosen constructor received.
 */
package app.player;

import app.anime.Series;
import app.content.ResumeState;
import app.tvdetails.DismissedState;
import app.tvdetails.PendingEpisode;
import app.tvdetails.Success;
import app.tvdetails.TvDetailsViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WatchDelayAction implements Function0 {
    public final int kind;
    public final Object first;
    public final boolean flag;
    public final Object second;
    public final Object third;

    public WatchDelayAction(KeyedRetryLoader keyedRetryLoader, boolean watched, Function0 onWatch, Function0 onDismiss) {
        this.kind = 0;
        this.first = keyedRetryLoader;
        this.flag = watched;
        this.second = onWatch;
        this.third = onDismiss;
    }

    public WatchDelayAction(TvDetailsViewModel tvDetailsViewModel, PendingEpisode pendingEpisode, boolean watch, ResumeState resumeState) {
        this.kind = 1;
        this.first = tvDetailsViewModel;
        this.second = pendingEpisode;
        this.flag = watch;
        this.third = resumeState;
    }

    @Override
    public Object invoke() {
        // The fields are read into locals named after the kind-1 meanings. Kind 0 reinterprets the
        // same locals through its own casts.
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object resumeState = this.third;
        boolean watch = this.flag;
        Object pendingEpisode = this.second;
        Object tvDetailsViewModel = this.first;
        switch (kind) {
            case 0:
                KeyedRetryLoader keyedRetryLoader = (KeyedRetryLoader) tvDetailsViewModel;
                Function0 onWatch = (Function0) pendingEpisode;
                Function0 onDismiss = (Function0) resumeState;
                FileSizes companion = KeyedRetryLoader.Companion;
                // The key update with -1 and "watch" always runs before either callback, whichever
                // way flag points.
                keyedRetryLoader.updateKey(-1, "watch");
                // Exactly one of the two callbacks runs: onWatch when flag is true, otherwise
                // onDismiss.
                if (watch) {
                    onWatch.invoke();
                } else {
                    onDismiss.invoke();
                }
                return unit;
            default:
                TvDetailsViewModel tvDetailsViewModel2 = (TvDetailsViewModel) tvDetailsViewModel;
                PendingEpisode pendingEpisode2 = (PendingEpisode) pendingEpisode;
                ResumeState resumeState2 = (ResumeState) resumeState;
                kotlinx.coroutines.flow.MutableStateFlow pendingEpisodeStateFlow = tvDetailsViewModel2.episodeState;
                pendingEpisodeStateFlow.getClass();
                // episodeState receives m with null and DismissedState first, before any season
                // check or playback.
                pendingEpisodeStateFlow.m(null, DismissedState.INSTANCE);
                int with = ((Number) tvDetailsViewModel2.episodeNumber.getValue()).intValue();
                int i = pendingEpisode2.seasonNumber;
                // The season branch runs only when the pending episode's seasonNumber differs from
                // episodeNumber's current value. When they match, playback starts straight away.
                if (i != with) {
                    Object value = tvDetailsViewModel2.uiState.getValue();
                    // Both instanceof checks must pass: uiState must hold a Success whose content
                    // is a Series. Otherwise the season update and onSourceFailed are skipped, but
                    // playEpisode below still runs.
                    Success success = value instanceof Success ? (Success) value : null;
                    Object obj = success != null ? success.content : null;
                    Series series = obj instanceof Series ? (Series) obj : null;
                    if (series != null) {
                        // episodeNumber receives m with the new season before onSourceFailed is
                        // called with that season and the series id.
                        tvDetailsViewModel2.episodeNumber.m(null, i);
                        tvDetailsViewModel2.onSourceFailed(i, series.id);
                    }
                }
                // Always reached in kind 1. The watch flag is passed inverted, so watch true sends
                // false in that position.
                tvDetailsViewModel2.playEpisode(pendingEpisode2.episode, false, true, !watch, resumeState2);
                return unit;
        }
    }
}

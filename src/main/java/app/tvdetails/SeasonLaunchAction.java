/*
 * Callback invoked with a SelectionResult that launches SourceLoadCoroutine to load the chosen
 * source. It captures nineteen values from the surrounding preparation step and adds the channel
 * and items held by the preparer's prep. It then starts the coroutine in the captured scope on the
 * view model's launch context and returns without waiting for it.
 */
package app.tvdetails;

import app.anime.StreamInfo;
import app.anime.HlsStream;
import app.content.ResumeState;
import app.preparation.ChannelHolder;
import app.preparation.BrakeAction;
import app.preparation.SourceSelector;
import java.util.List;

public final class SeasonLaunchAction implements kotlin.jvm.functions.Function1 {
    public final kotlinx.coroutines.CompletableJob $assetCache;
    public final boolean $autoPlay;
    /**
     * Field names do not follow their types: season holds a StreamInfo, $currentSeason a
     * SourceSelector, $torrentFilesDir a ContentRequest and $sessionGuard the PlaybackPreparer, so
     * go by type when passing them on.
     */
    public final SourceSelector $currentSeason;
    public final ResumeState $episodeProgress;
    public final Integer $index;
    public final String $magnet;
    public final String $poster;
    public final kotlin.jvm.functions.Function0 $releaseGuard;
    public final PlaybackPreparer $sessionGuard;
    public final List $sourceRemaining;
    public final PreparationBookmark $sourceState;
    public final String $title;
    public final kotlinx.coroutines.CoroutineScope $token;
    public final ContentRequest $torrentFilesDir;
    public final TvDetailsViewModel this$0;
    public final Integer seasonNumber;
    public final StreamInfo season;
    public final HlsStream episodeState;
    public final kotlinx.coroutines.Job stateFlow;

    public SeasonLaunchAction(kotlinx.coroutines.CompletableJob assetCache, PlaybackPreparer playbackPreparer, kotlinx.coroutines.CoroutineScope token, TvDetailsViewModel tvDetailsViewModel, Integer seasonNumber, StreamInfo streamInfo, HlsStream filePreference, kotlinx.coroutines.Job stateFlow, List sourceRemaining, boolean autoPlay, String magnet, Integer index, SourceSelector sourceSelector, PreparationBookmark preparationBookmark, String title, String poster, ContentRequest contentRequest, ResumeState resumeState, kotlin.jvm.functions.Function0 releaseGuard) {
        this.$assetCache = assetCache;
        this.$sessionGuard = playbackPreparer;
        this.$token = token;
        this.this$0 = tvDetailsViewModel;
        this.seasonNumber = seasonNumber;
        this.season = streamInfo;
        this.episodeState = filePreference;
        this.stateFlow = stateFlow;
        this.$sourceRemaining = sourceRemaining;
        this.$autoPlay = autoPlay;
        this.$magnet = magnet;
        this.$index = index;
        this.$currentSeason = sourceSelector;
        this.$sourceState = preparationBookmark;
        this.$title = title;
        this.$poster = poster;
        this.$torrentFilesDir = contentRequest;
        this.$episodeProgress = resumeState;
        this.$releaseGuard = releaseGuard;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument order below must match SourceLoadCoroutine's constructor exactly; several
        // neighbours share a type (two Integers, three Strings, three Lists), so a swap would
        // still compile.
        kotlinx.coroutines.CompletableJob assetCache = this.$assetCache;
        PlaybackPreparer playbackPreparer = this.$sessionGuard;
        kotlinx.coroutines.CoroutineScope token = this.$token;
        TvDetailsViewModel tvDetailsViewModel = this.this$0;
        Integer seasonNumber = this.seasonNumber;
        StreamInfo streamInfo = this.season;
        HlsStream filePreference = this.episodeState;
        kotlinx.coroutines.Job stateFlow = this.stateFlow;
        List sourceRemaining = this.$sourceRemaining;
        boolean autoPlay = this.$autoPlay;
        String magnet = this.$magnet;
        Integer index = this.$index;
        SourceSelector sourceSelector = this.$currentSeason;
        PreparationBookmark preparationBookmark = this.$sourceState;
        String title = this.$title;
        String poster = this.$poster;
        ContentRequest contentRequest = this.$torrentFilesDir;
        ResumeState resumeState = this.$episodeProgress;
        kotlin.jvm.functions.Function0 releaseGuard = this.$releaseGuard;
        BrakeAction selectionResult = (BrakeAction) obj;
        // Channel and items are read from the preparer's prep when the callback runs, not when the
        // action was built.
        GetAnimeFiltersContinuation getAnimeFiltersContinuation = playbackPreparer.prep;
        ChannelHolder channelHolder = getAnimeFiltersContinuation.channel;
        List items = getAnimeFiltersContinuation.items;
        List emptyList = kotlin.collections.CollectionsKt.emptyList();
        // The selection result goes in third, right after the cache and the view model, and the
        // launched load runs in the captured token scope rather than the view model's own scope.
        kotlinx.coroutines.BuildersKt.launch(token, tvDetailsViewModel.launchContext, kotlinx.coroutines.CoroutineStart.DEFAULT, new SourceLoadCoroutine(assetCache, tvDetailsViewModel, selectionResult, seasonNumber, streamInfo, emptyList, filePreference, stateFlow, sourceRemaining, items, autoPlay, magnet, index, sourceSelector, preparationBookmark, title, poster, contentRequest, resumeState, releaseGuard, channelHolder, null));
        return kotlin.Unit.INSTANCE;
    }
}

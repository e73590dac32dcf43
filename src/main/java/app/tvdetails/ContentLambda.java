/*
 * Captures every input of the details screen once and replays them into
 * PlayerScreensKt.DetailsScreen whenever Compose invokes it with a Composer and a changed mask.
 * The constructor copies each argument into a matching final field. invoke passes those fields
 * back out in the same positional order, then appends the composer and two flag values. Nothing is
 * mutated after construction, so each instance is a fixed snapshot, and new inputs need a new
 * instance. The only order required is to construct first, then invoke any number of times.
 */
package app.tvdetails;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.anime.ContentItem;
import app.anime.Episode;
import app.anime.StreamInfo;
import app.anime.WatchProgress;
import app.content.StreamRefreshFailure;
import app.player.SourceFactory;
import app.player.ui.PlayerScreensKt;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.flow.Flow;

/**
 * Implements Function2 so the runtime can hand in a Composer and an Integer mask, and invoke
 * always returns Unit.INSTANCE. Adding, removing or reordering a DetailsScreen parameter means
 * changing the field list, the constructor and the argument list in invoke together. All three
 * rely on position, and many neighbours share a type such as Function0 or Function1, so a slip
 * would still compile.
 */
public final class ContentLambda implements Function2 {
    /**
     * Data inputs are held by reference and passed through untouched, so any list or map supplied
     * here is the very one DetailsScreen receives.
     */
    public final ContentItem item;
    public final List episodes;
    public final List seasons;
    public final StreamInfo streamInfo;
    public final SourceFactory sourceFactory;
    public final TorrentPreparationState torrentState;
    /**
     * The Flow is not collected here; it is only captured and forwarded.
     */
    public final Flow sourceFlow;
    public final boolean isLoading;
    /**
     * From here on, callbacks of arity 0 to 3 are mixed with state objects; the FunctionN type
     * fixes how many arguments a caller must supply when calling each one.
     */
    public final Function0 onBack;
    public final Function1 onSeasonSelect;
    public final Function2 onPlay;
    public final Function1 onEpisodeClick;
    public final Function1 onFavoriteToggle;
    public final Function2 onRateChange;
    public final Function0 onRetry;
    public final Function1 onSearch;
    public final Function1 onSourceSelect;
    /**
     * onItemSelect is the only three-argument callback, so it alone is typed Function3.
     */
    public final Function3 onItemSelect;
    public final Function1 onMore;
    public final Function1 onShare;
    public final Function0 onClose;
    public final Function1 onSwitch;
    public final Function0 onDismiss;
    public final SyncState syncState;
    public final String subtitle;
    public final Function1 onSubtitle;
    public final WaitScreenState waitState;
    public final Function1 onOpenSettings;
    public final StartupScreen startupState;
    public final Function1 onRescue;
    public final boolean hasSubtitles;
    public final boolean hasAudio;
    public final boolean isFavorite;
    public final WatchProgress progress;
    public final ResumeTarget resumeTarget;
    /**
     * These are boxed Long, unlike startPositionMs, so they may hold null and reach DetailsScreen
     * as null without any conversion.
     */
    public final Long positionMs;
    public final Long durationMs;
    public final ClientSession session;
    public final int selectedIndex;
    public final List downloads;
    public final Config config;
    public final boolean showRecap;
    public final Episode episode;
    public final Map progressMap;
    public final boolean canSkip;
    public final boolean isLoadingMore;
    public final String titleOverride;
    public final String errorMessage;
    public final boolean showPlayer;
    public final boolean showDialog;
    public final Function0 onPlayNext;
    public final Function2 onPlayerEvent;
    public final Function0 onPause;
    public final StreamRefreshFailure refreshFailure;
    /**
     * This is a primitive long, so unlike positionMs and durationMs it cannot be null; zero stays
     * zero.
     */
    public final long startPositionMs;
    public final Function2 onSeek;
    public final Function0 onResume;
    public final Function0 onStop;
    public final Function0 onReload;
    public final Function0 onMute;
    public final Function0 onFullscreen;
    public final Function0 onReplay;
    public final Function1 onSheetSelect;
    public final Function1 onQualityChange;
    public final Function1 onLanguageChange;
    public final Function2 onVolume;
    public final Function2 onSpeed;
    public final Function0 onCast;
    public final Function2 onAudioTrack;
    public final Function0 onSubtitleTrack;
    public final Function1 onEpisodeRequest;
    public final Function0 onDownload;
    public final Function0 onCancelDownload;
    public final Function0 onRetryDownload;
    public final Function1 onAddToList;
    public final List recommendations;
    public final Function1 onRecommend;
    public final Function1 onAbout;
    public final Function2 onSearchSubmit;
    public final Function0 onClearSearch;
    public final Function1 onRate;
    public final Function1 onComment;
    public final Function0 onReport;
    public final Function2 onError;
    /**
     * The Modifier chain is handed on to DetailsScreen exactly as given.
     */
    public final Modifier modifier;
    public final l8.p_2 content;
    public final Anchor anchor;
    /**
     * Holds the caller's changed bits. invoke never forwards them raw but runs them through
     * j0.d_2.updateChangedFlags first.
     */
    public final int changedFlags;

    /**
     * Argument order matches field order one for one, and that is also DetailsScreen's parameter
     * order, so callers must pass values positionally in this exact sequence.
     */
    public ContentLambda(ContentItem item, List episodes, List seasons, StreamInfo streamInfo, SourceFactory sourceFactory,
            TorrentPreparationState torrentState, Flow sourceFlow, boolean isLoading, Function0 onBack,
            Function1 onSeasonSelect, Function2 onPlay, Function1 onEpisodeClick, Function1 onFavoriteToggle,
            Function2 onRateChange, Function0 onRetry, Function1 onSearch, Function1 onSourceSelect,
            Function3 onItemSelect, Function1 onMore, Function1 onShare, Function0 onClose, Function1 onSwitch,
            Function0 onDismiss, SyncState syncState, String subtitle, Function1 onSubtitle, WaitScreenState waitState,
            Function1 onOpenSettings, StartupScreen startupState, Function1 onRescue, boolean hasSubtitles,
            boolean hasAudio, boolean isFavorite, WatchProgress progress, ResumeTarget resumeTarget, Long positionMs,
            Long durationMs, ClientSession session, int selectedIndex, List downloads, Config config,
            boolean showRecap, Episode episode, Map progressMap, boolean canSkip, boolean isLoadingMore,
            String titleOverride, String errorMessage, boolean showPlayer, boolean showDialog, Function0 onPlayNext,
            Function2 onPlayerEvent, Function0 onPause, StreamRefreshFailure refreshFailure, long startPositionMs,
            Function2 onSeek, Function0 onResume, Function0 onStop, Function0 onReload, Function0 onMute,
            Function0 onFullscreen, Function0 onReplay, Function1 onSheetSelect, Function1 onQualityChange,
            Function1 onLanguageChange, Function2 onVolume, Function2 onSpeed, Function0 onCast,
            Function2 onAudioTrack, Function0 onSubtitleTrack, Function1 onEpisodeRequest, Function0 onDownload,
            Function0 onCancelDownload, Function0 onRetryDownload, Function1 onAddToList, List recommendations,
            Function1 onRecommend, Function1 onAbout, Function2 onSearchSubmit, Function0 onClearSearch,
            Function1 onRate, Function1 onComment, Function0 onReport, Function2 onError, Modifier modifier,
            l8.p_2 content, Anchor anchor, int otherFlags, int changedFlags) {
        // These are plain assignments with no checks, so null values are stored as given and only
        // reach DetailsScreen when invoke runs.
        this.item = item;
        this.episodes = episodes;
        this.seasons = seasons;
        this.streamInfo = streamInfo;
        this.sourceFactory = sourceFactory;
        this.torrentState = torrentState;
        this.sourceFlow = sourceFlow;
        this.isLoading = isLoading;
        this.onBack = onBack;
        this.onSeasonSelect = onSeasonSelect;
        this.onPlay = onPlay;
        this.onEpisodeClick = onEpisodeClick;
        this.onFavoriteToggle = onFavoriteToggle;
        this.onRateChange = onRateChange;
        this.onRetry = onRetry;
        this.onSearch = onSearch;
        this.onSourceSelect = onSourceSelect;
        this.onItemSelect = onItemSelect;
        this.onMore = onMore;
        this.onShare = onShare;
        this.onClose = onClose;
        this.onSwitch = onSwitch;
        this.onDismiss = onDismiss;
        this.syncState = syncState;
        this.subtitle = subtitle;
        this.onSubtitle = onSubtitle;
        this.waitState = waitState;
        this.onOpenSettings = onOpenSettings;
        this.startupState = startupState;
        this.onRescue = onRescue;
        this.hasSubtitles = hasSubtitles;
        this.hasAudio = hasAudio;
        this.isFavorite = isFavorite;
        this.progress = progress;
        this.resumeTarget = resumeTarget;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.session = session;
        this.selectedIndex = selectedIndex;
        this.downloads = downloads;
        this.config = config;
        this.showRecap = showRecap;
        this.episode = episode;
        this.progressMap = progressMap;
        this.canSkip = canSkip;
        this.isLoadingMore = isLoadingMore;
        this.titleOverride = titleOverride;
        this.errorMessage = errorMessage;
        this.showPlayer = showPlayer;
        this.showDialog = showDialog;
        this.onPlayNext = onPlayNext;
        this.onPlayerEvent = onPlayerEvent;
        this.onPause = onPause;
        this.refreshFailure = refreshFailure;
        this.startPositionMs = startPositionMs;
        this.onSeek = onSeek;
        this.onResume = onResume;
        this.onStop = onStop;
        this.onReload = onReload;
        this.onMute = onMute;
        this.onFullscreen = onFullscreen;
        this.onReplay = onReplay;
        this.onSheetSelect = onSheetSelect;
        this.onQualityChange = onQualityChange;
        this.onLanguageChange = onLanguageChange;
        this.onVolume = onVolume;
        this.onSpeed = onSpeed;
        this.onCast = onCast;
        this.onAudioTrack = onAudioTrack;
        this.onSubtitleTrack = onSubtitleTrack;
        this.onEpisodeRequest = onEpisodeRequest;
        this.onDownload = onDownload;
        this.onCancelDownload = onCancelDownload;
        this.onRetryDownload = onRetryDownload;
        this.onAddToList = onAddToList;
        this.recommendations = recommendations;
        this.onRecommend = onRecommend;
        this.onAbout = onAbout;
        this.onSearchSubmit = onSearchSubmit;
        this.onClearSearch = onClearSearch;
        this.onRate = onRate;
        this.onComment = onComment;
        this.onReport = onReport;
        this.onError = onError;
        this.modifier = modifier;
        this.content = content;
        this.anchor = anchor;
        this.changedFlags = changedFlags;
    }

    /**
     * Called with a Composer and a boxed Integer. The Integer cast throws ClassCastException for
     * any other type, and unboxing a null throws NullPointerException.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // This cast fails fast with ClassCastException if the first argument is not a Composer.
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Forwards all captured fields in declaration order, then the composer, then two flag
        // values: the literal 1 and the stored changedFlags, each passed through
        // j0.d_2.updateChangedFlags. Nothing is cached, so every invocation calls DetailsScreen
        // again with the same snapshot.
        PlayerScreensKt.DetailsScreen(this.item, this.episodes, this.seasons, this.streamInfo, this.sourceFactory, this.torrentState, this.sourceFlow, this.isLoading, this.onBack, this.onSeasonSelect, this.onPlay, this.onEpisodeClick, this.onFavoriteToggle, this.onRateChange, this.onRetry, this.onSearch, this.onSourceSelect, this.onItemSelect, this.onMore, this.onShare, this.onClose, this.onSwitch, this.onDismiss, this.syncState, this.subtitle, this.onSubtitle, this.waitState, this.onOpenSettings, this.startupState, this.onRescue, this.hasSubtitles, this.hasAudio, this.isFavorite, this.progress, this.resumeTarget, this.positionMs, this.durationMs, this.session, this.selectedIndex, this.downloads, this.config, this.showRecap, this.episode, this.progressMap, this.canSkip, this.isLoadingMore, this.titleOverride, this.errorMessage, this.showPlayer, this.showDialog, this.onPlayNext, this.onPlayerEvent, this.onPause, this.refreshFailure, this.startPositionMs, this.onSeek, this.onResume, this.onStop, this.onReload, this.onMute, this.onFullscreen, this.onReplay, this.onSheetSelect, this.onQualityChange, this.onLanguageChange, this.onVolume, this.onSpeed, this.onCast, this.onAudioTrack, this.onSubtitleTrack, this.onEpisodeRequest, this.onDownload, this.onCancelDownload, this.onRetryDownload, this.onAddToList, this.recommendations, this.onRecommend, this.onAbout, this.onSearchSubmit, this.onClearSearch, this.onRate, this.onComment, this.onReport, this.onError, this.modifier, this.content, this.anchor, composer, j0.d_2.updateChangedFlags(1), j0.d_2.updateChangedFlags(this.changedFlags));
        // Function2 has an Object return type, and Unit.INSTANCE is returned on every path.
        return Unit.INSTANCE;
    }
}

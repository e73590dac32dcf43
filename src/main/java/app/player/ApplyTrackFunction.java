/*
 * Holds everything the details screen needs: content, four callbacks, a resume target, a boolean,
 * a KeyedRetryLoader, two a1.s_2 values and a modifier. When invoked with a composer, it passes
 * them all to AppSupport.DetailsContent.
 */
package app.player;

import app.anime.ContentItem;
import app.tvdetails.ResumeTarget;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import org.tordelor.torrent.libtorrent.AppSupport;

public final class ApplyTrackFunction implements Function2 {
    public final ContentItem content;
    public final Function0<Unit> onPlay;
    public final Function0<Unit> onBack;
    public final ResumeTarget resumeTarget;
    public final boolean flag;
    public final Function0<Unit> onInfo;
    public final KeyedRetryLoader retryLoader;
    public final androidx.compose.ui.focus.FocusRequester primaryRunner;
    public final androidx.compose.ui.focus.FocusRequester secondaryRunner;
    public final androidx.compose.ui.Modifier modifier;

    /**
     * Several parameters are stored under other names. action becomes onBack, onPlayDeviceSelector
     * becomes flag, and action2 becomes onInfo. They reach DetailsContent in the same order as the
     * parameters.
     */
    public ApplyTrackFunction(ContentItem content, Function0<Unit> onPlay, Function0<Unit> action, ResumeTarget resumeTarget, boolean onPlayDeviceSelector, Function0<Unit> action2, KeyedRetryLoader retryLoader, androidx.compose.ui.focus.FocusRequester primaryRunner, androidx.compose.ui.focus.FocusRequester secondaryRunner, androidx.compose.ui.Modifier modifier, int changed) {
        this.content = content;
        this.onPlay = onPlay;
        this.onBack = action;
        this.resumeTarget = resumeTarget;
        this.flag = onPlayDeviceSelector;
        this.onInfo = action2;
        this.retryLoader = retryLoader;
        this.primaryRunner = primaryRunner;
        this.secondaryRunner = secondaryRunner;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).getClass();
        // The changed argument is a fixed constant passed through Z. The incoming Integer is only
        // cast and does not affect it.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(905972737);
        AppSupport.DetailsContent(content, onPlay, onBack, resumeTarget, flag, onInfo, retryLoader, primaryRunner, secondaryRunner, modifier, composer, changed);
        return Unit.INSTANCE;
    }
}

/*
 * One class serves two renderers, picked by kind. Kind 0 comes from the Episode constructor and
 * goes to EpisodeListKt.renderEpisodeItem. Kind 1 comes from the String constructor and goes to
 * CacheItemCard.CacheItem. The generic fields first, second and flag hold whichever values that
 * constructor received.
 */
package app.player;

import app.anime.Episode;
import app.cache.settings.CacheItemCard;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LoadMediaFunction implements Function2 {
    /**
     * Set only by the constructors, so it is always 0 or 1 and always agrees with the runtime
     * types in first and second.
     */
    public final int kind;
    public final Object first;
    public final boolean flag;
    public final Object second;
    public final Function0<Unit> onClick;
    public final androidx.compose.ui.Modifier modifier;

    public LoadMediaFunction(Episode episode, boolean watchedCheck, Float progress, Function0<Unit> onClick, androidx.compose.ui.Modifier modifier, int changed) {
        this.kind = 0;
        this.first = episode;
        this.flag = watchedCheck;
        this.second = progress;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    /**
     * Fills the same fields as the Episode constructor, but with two Strings in first and second.
     */
    public LoadMediaFunction(String key, String message, boolean verified, Function0<Unit> onCancel, androidx.compose.ui.Modifier modifier, int changed) {
        this.kind = 1;
        this.first = key;
        this.second = message;
        this.flag = verified;
        this.onClick = onCancel;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Any kind other than 0 takes the default branch, so the casts there depend on kind having
        // been set by the String constructor.
        switch (kind) {
            case 0:
                Episode episode = (Episode) first;
                Float progress = (Float) second;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Integer) obj2).getClass();
                int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                EpisodeListKt.EpisodeItem(episode, flag, progress, onClick, modifier, composer, changed);
                break;
            default:
                String key = (String) first;
                String message = (String) second;
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) obj;
                ((Integer) obj2).getClass();
                // This branch feeds 55, not 1, into Z, so the two renderers receive different
                // changed arguments.
                int changed2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(55);
                CacheItemCard.CacheItem(key, message, flag, onClick, modifier, composer2, changed2);
                break;
        }
        return Unit.INSTANCE;
    }
}

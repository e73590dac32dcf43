/*
 * Holds a season number, a boolean, a click callback and a modifier. On invocation it renders them
 * with EpisodeListKt.renderSeasonLabel, using the first argument as the composer.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ApplySubtitleFunction implements Function2 {
    public final int seasonNumber;
    public final boolean flag;
    public final Function0<Unit> onClick;
    public final androidx.compose.ui.Modifier modifier;

    public ApplySubtitleFunction(int season, boolean watchedCheck, Function0<Unit> onClick, androidx.compose.ui.Modifier modifier, int changed) {
        // The season parameter is stored as seasonNumber and reaches renderSeasonLabel unchanged.
        this.seasonNumber = season;
        this.flag = watchedCheck;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).getClass();
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
        EpisodeListKt.SeasonButton(seasonNumber, flag, onClick, modifier, composer, changed, 0);
        return Unit.INSTANCE;
    }
}

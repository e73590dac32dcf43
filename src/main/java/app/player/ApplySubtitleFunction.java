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
    public final v0.o_2 modifier;

    public ApplySubtitleFunction(int season, boolean watchedCheck, Function0<Unit> onClick, v0.o_2 modifier, int changed) {
        // The season parameter is stored as seasonNumber and reaches renderSeasonLabel unchanged.
        this.seasonNumber = season;
        this.flag = watchedCheck;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        j0.p_2 composer = (j0.p_2) obj;
        ((Integer) obj2).getClass();
        int changed = j0.d_2.Z(1);
        EpisodeListKt.renderSeasonLabel(seasonNumber, flag, onClick, modifier, composer, changed);
        return Unit.INSTANCE;
    }
}

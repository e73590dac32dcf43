/*
 * One class serving two call shapes, chosen by $r8$classId: the first constructor sets 0 and
 * invoke forwards to ab.d_2.g, while the second sets 1 and invoke forwards to
 * PlayerUiKt.TrackMenu. Both shapes share the Object-typed fields, each field holding a different
 * kind of value per shape, and invoke casts them back to the types that shape's constructor took.
 * Both branches pass $$changed with bit 0 set through j0.d_2.Z and return d9.b0_2.a.
 */
package app.player;

import java.util.List;

public final class SwitchableLambda implements kotlin.jvm.functions.Function2 {
    public final int $r8$classId;
    /**
     * In neither shape do the field names describe the stored values. Go by constructor parameter
     * position instead, which matches the argument position in the forwarded call.
     */
    public final Object _activityImpl;
    public final Object cursorImpl;
    public final Object downloadManager;
    public final Object allowance;
    public final boolean isPrevious;
    public final Object trackerRepository;
    public final Object mediaSource;
    public final Object onNextEpisode;
    public final int $$changed;

    public SwitchableLambda(final jd.h1_2 _activityImpl, final h1.b_2 cursorImpl, final kotlin.jvm.functions.Function1 downloadManager,
            final kotlin.jvm.functions.Function0 allowance, final boolean isPrevious, final kotlin.jvm.functions.Function0 trackerRepository,
            final kotlin.jvm.functions.Function1 mediaSource, final kotlin.jvm.functions.Function0 onNextEpisode, final int $$changed) {
        $r8$classId = 0;
        this._activityImpl = _activityImpl;
        this.cursorImpl = cursorImpl;
        this.downloadManager = downloadManager;
        this.allowance = allowance;
        this.isPrevious = isPrevious;
        this.trackerRepository = trackerRepository;
        this.mediaSource = mediaSource;
        this.onNextEpisode = onNextEpisode;
        this.$$changed = $$changed;
    }

    public SwitchableLambda(final boolean isPrevious, final TrackMenuState _activityImpl,
            final TrackMenuActions cursorImpl, final List downloadManager, final List mediaSource,
            final List allowance, final Integer trackerRepository, final Integer onNextEpisode, final int $$changed) {
        $r8$classId = 1;
        this.isPrevious = isPrevious;
        this._activityImpl = _activityImpl;
        this.cursorImpl = cursorImpl;
        this.downloadManager = downloadManager;
        this.mediaSource = mediaSource;
        this.allowance = allowance;
        this.trackerRepository = trackerRepository;
        this.onNextEpisode = onNextEpisode;
        this.$$changed = $$changed;
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // Any id other than 0 takes the TrackMenu branch. Only the two constructors set the id, so
        // it is always 0 or 1, and a field cast that does not match its shape throws
        // ClassCastException.
        switch ($r8$classId) {
            case 0:
                {
                    j0.p_2 composer = (j0.p_2) p1;
                    ((Integer) p2).intValue();
                    ab.d_2.g((jd.h1_2) _activityImpl, (h1.b_2) cursorImpl, (kotlin.jvm.functions.Function1) downloadManager,
                            (kotlin.jvm.functions.Function0) allowance, isPrevious, (kotlin.jvm.functions.Function0) trackerRepository, (kotlin.jvm.functions.Function1) mediaSource,
                            (kotlin.jvm.functions.Function0) onNextEpisode, composer, j0.d_2.Z($$changed | 0x1));
                    break;
                }
            default:
                {
                    j0.p_2 composer = (j0.p_2) p1;
                    ((Integer) p2).intValue();
                    // In this shape the fifth and sixth constructor arguments land in mediaSource
                    // and allowance, and they are forwarded in that same order after
                    // downloadManager.
                    PlayerUiKt.TrackMenu(isPrevious, (TrackMenuState) _activityImpl, (TrackMenuActions) cursorImpl,
                            (List) downloadManager, (List) mediaSource, (List) allowance,
                            (Integer) trackerRepository, (Integer) onNextEpisode, composer,
                            j0.d_2.Z($$changed | 0x1));
                    break;
                }
        }
        return kotlin.Unit.INSTANCE;
    }
}

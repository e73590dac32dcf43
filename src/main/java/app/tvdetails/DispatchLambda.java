/*
 * Packs the arguments for one of five composable calls into six untyped slots, then dispatches on
 * a kind tag when Compose invokes it. Each constructor sets kind and fills first through sixth in
 * its own layout. invoke casts the slots back to the types that constructor stored and calls
 * SeriesScreen, renderList, renderPanel, FoundSection or showCacheState. A constructor's slot
 * layout and its case must match exactly, because a mismatch only shows up as a ClassCastException
 * at composition time.
 */
package app.tvdetails;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.cache2.CacheBudgetOptions;
import app.content.StreamCacheState;
import app.panels.PanelsKt;
import app.player.KeyedRetryLoader;
import app.player.ui.PlayerScreensKt;
import app.retention.RetentionSetting;
import app.ui.content.ContentScreenKt;
import app.ui2.UiUtils;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchLambda implements Function2 {
    /**
     * Selects the branch in invoke: 0 is SeriesScreen, 1 renderList, 2 renderPanel, 3
     * FoundSection, and any other value showCacheState. Only the constructors set it, always to 0
     * through 4.
     */
    public final int kind;
    /**
     * The meaning of each slot depends on kind, and constructors do not fill slots in parameter
     * order, so read the matching constructor before changing a case.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    /**
     * Every branch ORs in 1 before passing these flags through j0.d_2.updateChangedFlags. For
     * example, flags 6 becomes 7.
     */
    public final int flags;

    public DispatchLambda(String title, i1.f_2 graphic, List items, Function2 content, KeyedRetryLoader loader, a1.s_2 target, int flags) {
        this.kind = 2;
        this.first = title;
        this.second = graphic;
        this.third = items;
        this.fourth = content;
        this.fifth = loader;
        this.sixth = target;
        this.flags = flags;
    }

    /**
     * Kind 0 puts secondary in third and primary in fourth, the reverse of parameter order. Case 0
     * reads fourth as primary and third as secondary, so SeriesScreen still receives primary
     * before secondary.
     */
    public DispatchLambda(String title, Function0 action, Function2 primary, Function2 secondary, Modifier modifier, TvDetailsViewModel viewModel, int flags) {
        this.kind = 0;
        this.first = title;
        this.second = action;
        this.fourth = primary;
        this.third = secondary;
        this.fifth = modifier;
        this.sixth = viewModel;
        this.flags = flags;
    }

    /**
     * Kind 3 stores target in fifth and loader in sixth, the opposite of kind 2, so the casts in
     * case 3 must follow this constructor rather than the others.
     */
    public DispatchLambda(List items, Integer selected, u.t_2 layout, a1.s_2 target, KeyedRetryLoader loader, Function2 content, int flags) {
        this.kind = 3;
        this.first = items;
        this.second = selected;
        this.third = layout;
        this.fifth = target;
        this.sixth = loader;
        this.fourth = content;
        this.flags = flags;
    }

    public DispatchLambda(List items, Function2 content, Function1 onSelect, KeyedRetryLoader loader, Modifier modifier, a1.s_2 target, int flags) {
        this.kind = 1;
        this.first = items;
        this.fourth = content;
        this.second = onSelect;
        this.third = loader;
        this.fifth = modifier;
        this.sixth = target;
        this.flags = flags;
    }

    /**
     * Kind 4 is the only layout reached through the default branch, which also catches any kind
     * value outside 0 to 3.
     */
    public DispatchLambda(RetentionSetting retention, CacheBudgetOptions budget, StreamCacheState cacheState, Function0 action, Function1 onValue, Function0 secondAction, int flags) {
        this.kind = 4;
        this.first = retention;
        this.fourth = budget;
        this.third = cacheState;
        this.second = action;
        this.fifth = onValue;
        this.sixth = secondAction;
        this.flags = flags;
    }

    /**
     * The boxed Integer argument is cast in every branch, so a non-Integer fails with
     * ClassCastException; the result is always Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                String title = (String) this.first;
                Function0 action = (Function0) this.second;
                Function2 primary = (Function2) this.fourth;
                Function2 secondary = (Function2) this.third;
                Modifier modifier = (Modifier) this.fifth;
                TvDetailsViewModel viewModel = (TvDetailsViewModel) this.sixth;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                PlayerScreensKt.SeriesScreen(title, action, primary, secondary, modifier, viewModel, composer, j0.d_2.updateChangedFlags(this.flags | 1));
                break;
            }
            case 1: {
                List items = (List) this.first;
                Function2 content = (Function2) this.fourth;
                Function1 onSelect = (Function1) this.second;
                KeyedRetryLoader loader = (KeyedRetryLoader) this.third;
                Modifier modifier = (Modifier) this.fifth;
                a1.s_2 target = (a1.s_2) this.sixth;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                PanelsKt.renderList(items, content, onSelect, loader, modifier, target, composer, j0.d_2.updateChangedFlags(this.flags | 1));
                break;
            }
            case 2: {
                String title = (String) this.first;
                i1.f_2 graphic = (i1.f_2) this.second;
                List items = (List) this.third;
                Function2 content = (Function2) this.fourth;
                KeyedRetryLoader loader = (KeyedRetryLoader) this.fifth;
                a1.s_2 target = (a1.s_2) this.sixth;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int changed = j0.d_2.updateChangedFlags(this.flags | 1);
                // renderPanel receives Modifier.Companion directly because this layout stores no
                // Modifier; all six slots are taken by title, graphic, items, content, loader and
                // target.
                PanelsKt.renderPanel(title, graphic, items, content, loader, Modifier.Companion, target, composer, changed);
                break;
            }
            case 3: {
                List items = (List) this.first;
                Integer selected = (Integer) this.second;
                u.t_2 layout = (u.t_2) this.third;
                a1.s_2 target = (a1.s_2) this.fifth;
                KeyedRetryLoader loader = (KeyedRetryLoader) this.sixth;
                Function2 content = (Function2) this.fourth;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                ContentScreenKt.FoundSection(items, selected, layout, target, loader, content, composer, j0.d_2.updateChangedFlags(this.flags | 1));
                break;
            }
            default: {
                RetentionSetting retention = (RetentionSetting) this.first;
                // Slot order again differs from call order here: budget comes from fourth and
                // cacheState from third.
                CacheBudgetOptions budget = (CacheBudgetOptions) this.fourth;
                StreamCacheState cacheState = (StreamCacheState) this.third;
                Function0 action = (Function0) this.second;
                Function1 onValue = (Function1) this.fifth;
                Function0 secondAction = (Function0) this.sixth;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                UiUtils.showCacheState(retention, budget, cacheState, action, onValue, secondAction, composer, j0.d_2.updateChangedFlags(this.flags | 1));
                break;
            }
        }

        return Unit.INSTANCE;
    }
}

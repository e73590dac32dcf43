/*
 * Two-argument callback that emits one of three screens, chosen by the value stored in arity: 0
 * calls WatchlistContent, 1 calls CatalogScreen, and any other value calls ContentDetails with a
 * cached navigation action. content is cast to Function2 in the first two cases and to
 * NavHostController otherwise, so its type must match the chosen case.
 */
package app.downloads;

import androidx.compose.runtime.Composer;
import app.navigation.LicenseNavAction;
import app.ui.catalog.CatalogScreenKt;
import app.ui.content.ContentScreenKt;

import androidx.navigation.NavHostController;

public final class ComposeLambda implements kotlin.jvm.functions.Function2 {
    public final int arity;
    public final Object content;

    public ComposeLambda(int arity, Object content) {
        this.arity = arity;
        this.content = content;
    }

    /**
     * In every case, when the low two bits of the second argument equal 2 and composer0.getSkipping()
     * returns true, only composer0.skipToGroupEnd() is called and no screen is emitted. For example, 6 (binary
     * 110) qualifies but 7 does not.
     */
    @Override
    public final Object invoke(Object composer, Object changed1) {
        switch (this.arity) {
            case 0: {
                Composer composer0 = (Composer) composer;
                if ((((Number) changed1).intValue() & 3) == 2 && composer0.getSkipping()) {
                    composer0.skipToGroupEnd();
                } else {
                    WatchlistScreenKt.WatchlistContent((kotlin.jvm.functions.Function2) this.content, null, null, composer0, 0, 6);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Composer composer0 = (Composer) composer;
                if ((((Number) changed1).intValue() & 3) == 2 && composer0.getSkipping()) {
                    composer0.skipToGroupEnd();
                } else {
                    CatalogScreenKt.CatalogScreen((kotlin.jvm.functions.Function2) this.content, null, null, composer0, 0, 6);
                }

                return kotlin.Unit.INSTANCE;
            }
            default: {
                Composer composer0 = (Composer) composer;
                int i = ((Number) changed1).intValue();
                NavHostController navigation = (NavHostController) this.content;
                if ((i & 3) == 2 && composer0.getSkipping()) {
                    composer0.skipToGroupEnd();
                } else {
                    // The LicenseNavAction is read back from composer0.rememberedValue(). A new one is built and
                    // remembered only when composer0.changed(navigation) returns true or the slot
                    // holds Composer.Empty; otherwise the stored object is reused.
                    composer0.startReplaceGroup(993538204);
                    boolean changed = composer0.changed(navigation);
                    Object nextSlot = composer0.rememberedValue();
                    if (changed || nextSlot == Composer.Companion.getEmpty()) {
                        LicenseNavAction action = new LicenseNavAction(navigation, 1);
                        composer0.updateRememberedValue(action);
                        nextSlot = action;
                    }
                    kotlin.jvm.functions.Function2 navAction = (kotlin.jvm.functions.Function2) nextSlot;
                    composer0.endReplaceGroup();
                    ContentScreenKt.ContentDetails(navAction, null, null, composer0, 0, 6);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

/*
 * Two-argument callback that emits one of three screens, chosen by the value stored in arity: 0
 * calls ClickHandler.show, 1 calls CatalogScreen, and any other value calls ContentDetails with a
 * cached navigation action. content is cast to r9.e_2 in the first two cases and to
 * NavigationHandle otherwise, so its type must match the chosen case.
 */
package app.downloads;

import app.background.task.ComposerEmpty;
import app.navigation.LicenseNavAction;
import app.ui.catalog.CatalogScreenKt;
import app.ui.content.ContentScreenKt;

import navigation.NavigationHandle;

public final class ComposeLambda implements kotlin.jvm.functions.Function2 {
    public final int arity;
    public final Object content;

    public ComposeLambda(int arity, Object content) {
        this.arity = arity;
        this.content = content;
    }

    /**
     * In every case, when the low two bits of the second argument equal 2 and composer0.B()
     * returns true, only composer0.O() is called and no screen is emitted. For example, 6 (binary
     * 110) qualifies but 7 does not.
     */
    @Override
    public final Object invoke(Object composer, Object changed1) {
        switch (this.arity) {
            case 0: {
                j0.p_2 composer0 = (j0.p_2) composer;
                if ((((Number) changed1).intValue() & 3) == 2 && composer0.B()) {
                    composer0.O();
                } else {
                    ClickHandler.show((kotlin.jvm.functions.Function2) this.content, null, null, composer0, 0);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                j0.p_2 composer0 = (j0.p_2) composer;
                if ((((Number) changed1).intValue() & 3) == 2 && composer0.B()) {
                    composer0.O();
                } else {
                    CatalogScreenKt.CatalogScreen((kotlin.jvm.functions.Function2) this.content, null, null, composer0, 0);
                }

                return kotlin.Unit.INSTANCE;
            }
            default: {
                j0.p_2 composer0 = (j0.p_2) composer;
                int i = ((Number) changed1).intValue();
                NavigationHandle navigation = (NavigationHandle) this.content;
                if ((i & 3) == 2 && composer0.B()) {
                    composer0.O();
                } else {
                    // The LicenseNavAction is read back from composer0.K(). A new one is built and
                    // passed to e0 only when composer0.h(navigation) returns true or the slot
                    // holds ComposerEmpty.MARKER; otherwise the stored object is reused.
                    composer0.U(993538204);
                    boolean changed = composer0.h(navigation);
                    Object nextSlot = composer0.K();
                    if (changed || nextSlot == ComposerEmpty.MARKER) {
                        LicenseNavAction action = new LicenseNavAction(navigation, 1);
                        composer0.e0(action);
                        nextSlot = action;
                    }
                    kotlin.jvm.functions.Function2 navAction = (kotlin.jvm.functions.Function2) nextSlot;
                    composer0.p(false);
                    ContentScreenKt.ContentDetails(navAction, null, null, composer0, 0);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

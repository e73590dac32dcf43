/*
 * Holds the arguments for a LiveAnswerPrompt: an OtherCutQuestion, two no-argument callbacks and a
 * Boolean callback. When invoked as a two-argument function, it forwards them with the first
 * argument as the composer.
 */
package app.player;

import app.ui.content.ContentScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ApplyStateFunction implements Function2 {
    public final int kind;
    public final OtherCutQuestion question;
    public final Function0<Unit> onPrimary;
    public final Function1<Boolean, Unit> onSelect;
    public final Function0<Unit> onSecondary;

    /**
     * The parameters extend and onDismiss are stored as onPrimary and onSecondary. These fields
     * are passed to LiveAnswerPrompt in constructor order.
     */
    public ApplyStateFunction(OtherCutQuestion question, Function0<Unit> extend, Function1<Boolean, Unit> onSelect, Function0<Unit> onDismiss, int changed, int kind) {
        this.kind = kind;
        this.question = question;
        this.onPrimary = extend;
        this.onSelect = onSelect;
        this.onSecondary = onDismiss;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Both kinds make the identical call with identical arguments, so kind does not change
        // what is rendered.
        switch (kind) {
            case 0:
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Integer) obj2).getClass();
                int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                ContentScreenKt.LiveAnswerPrompt(question, onPrimary, onSelect, onSecondary, composer, changed);
                break;
            default:
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) obj;
                ((Integer) obj2).getClass();
                int changed2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                ContentScreenKt.LiveAnswerPrompt(question, onPrimary, onSelect, onSecondary, composer2, changed2);
                break;
        }
        return Unit.INSTANCE;
    }
}

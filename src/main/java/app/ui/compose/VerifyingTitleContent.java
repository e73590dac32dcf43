/*
 * Implements Function2 with two behaviours chosen by $r8$classId. Instance 0 passes the
 * update_verifying_title string to the title Text, then draws a Spacer and the circular indicator,
 * the latter with AppColors.surface and AppColors.primary (the Text and the indicator through
 * VerifyingParts, as Java can't name functions that take Dp, Color or TextUnit). Instance 1 hands
 * ComposableSingletons.contentLambda, which wraps instance 0, to UpdateDialogs.showColumnContent.
 * Both return Unit. It is the installing dialog of the update (UpdateDialogs.showPreview).
 */
package app.ui.compose;

import androidx.compose.foundation.layout.SpacerKt;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.res.StringResources_androidKt;

import app.ui2.UpdateDialogs;

import kotlin.Unit;

import org.tordelor.tv.R;

import kotlin.jvm.functions.Function2;

public final class VerifyingTitleContent implements Function2 {
    public final int $r8$classId;
    public static final VerifyingTitleContent contentInstance = new VerifyingTitleContent(0);
    public static final VerifyingTitleContent previewInstance = new VerifyingTitleContent(1);

    public VerifyingTitleContent(int i) {
        this.$r8$classId = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                Composer composer = (Composer) obj;
                // When the low two bits of the second argument are 2 (for example 6) and
                // composer.getSkipping() is true, only composer.O() runs; 7 gives 3, so the content calls
                // run.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String stringResource = StringResources_androidKt.stringResource(R.string.update_verifying_title, composer, 0);
                    int sp = 22;
                    VerifyingParts.title(stringResource, sp, composer);
                    Modifier modifierCompanion = Modifier.Companion;
                    SpacerKt.Spacer(VerifyingParts.height(modifierCompanion, 20), composer, 0);
                    VerifyingParts.indicator(modifierCompanion, 32, 3, composer);
                }
                return Unit.INSTANCE;
            // Every classId other than 0 lands here, including previewInstance's 1.
            default:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    UpdateDialogs.INSTANCE.showColumnContent((Function2) ComposableSingletons.contentLambda, composer2, 6);
                }
                return Unit.INSTANCE;
        }
    }
}

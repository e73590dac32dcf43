/*
 * Implements e_2 with two behaviours chosen by $r8$classId. Instance 0 passes the
 * update_verifying_title string to h1_2.b, then calls s.b_2.b and f0_2.b, the latter with
 * AppColors.surface and AppColors.primary. Instance 1 hands ComposableSingletons.contentLambda,
 * which wraps instance 0, to UiUtils.showColumnContent. Both return b0_2.a.
 */
package app.ui.compose;

import a7.h1_2;

import theme.AppColors;

import app.ui2.UiUtils;

import androidx.compose.foundation.layout.c_2;

import c1.v_2;

import kotlin.Unit;

import g0.f0_2;

import i2.j_2;

import app.background.task.p_2;

import org.tordelor.tv.R;

import app.content.j0_2;

import kotlin.jvm.functions.Function2;

import v0.l_2;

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
                p_2 composer = (p_2) obj;
                // When the low two bits of the second argument are 2 (for example 6) and
                // composer.B() is true, only composer.O() runs; 7 gives 3, so the content calls
                // run.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.B()) {
                    composer.O();
                } else {
                    String stringResource = pd.f_2.n(R.string.update_verifying_title, composer);
                    long sp = j0_2.C(22);
                    h1_2.b(stringResource, null, v_2.d, sp, j_2.m, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 200064, 0, 131026);
                    l_2 modifierCompanion = l_2.b;
                    s.b_2.b(composer, c_2.f(modifierCompanion, 20));
                    f0_2.b(c_2.j(modifierCompanion, 32), AppColors.surface, 3, AppColors.primary, 0, composer, 390, 16);
                }
                return Unit.INSTANCE;
            // Every classId other than 0 lands here, including previewInstance's 1.
            default:
                p_2 composer2 = (p_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.B()) {
                    composer2.O();
                } else {
                    UiUtils.showColumnContent(ComposableSingletons.contentLambda, composer2, 6);
                }
                return Unit.INSTANCE;
        }
    }
}

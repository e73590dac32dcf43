/*
 * Compose helpers that draw an indicator. drawIndicatorBox sizes a box from the two constants and
 * clips it to HandleShape.shape. drawIndicator wraps content from sizeProvider in a cached
 * modifier and color. Both use a change-bit mask, skip their body when nothing changed, and
 * register a restart lambda on the scope.
 */
package app.ui4;

public abstract class IndicatorDefaults {
    public static final float defaultSize;
    public static final float defaultPadding;

    static {
        defaultSize = 25;
        // Worked value: 25 * 2 / 2.4142137 ≈ 20.71.
        defaultPadding = defaultSize * 2.0F / 2.4142137F;
    }

    public static final void drawIndicator(c0.m_2 sizeProvider, v0.o_2 modifier, long color, j0.p_2 composer, int changed) {
        composer.W(1776202187);
        // Bits 4 or 2 record whether sizeProvider changed since the last composition, and bits 32
        // or 16 do the same for modifier. 0x80 is always set for color.
        int dirty = (composer.f(sizeProvider) ? 4 : 2) | changed | (composer.f(modifier) ? 32 : 16) | 0x80;
        // The body is skipped only when neither input changed and the composer allows skipping.
        if ((dirty & 0x93) == 146 && composer.B()) {
            composer.O();
        } else {
            composer.Q();
            int flags;
            if ((changed & 1) != 0 && !composer.z()) {
                composer.O();
                flags = dirty & ~0x380;
            } else {
                flags = dirty & ~0x380;
                // Outside the reuse path, the caller's color is replaced by a fixed default value.
                color = 9205357640488583168L;
            }
            composer.q();
            int providerFlags = flags & 0xe;
            boolean providerChanged = providerFlags == 4;
            Object cached = composer.K();
            // The modifier lambda is rebuilt only when sizeProvider changed or nothing is cached
            // yet; otherwise recompositions reuse it.
            if (providerChanged || cached == j0.l_2.a) {
                cached = new t0.s_2(10, sizeProvider);
                composer.e0(cached);
            }
            v0.o_2 indicatorModifier = b2.j_2.a(modifier, false, (kotlin.jvm.functions.Function1) cached);
            a.a_2.c(sizeProvider, v0.b_2.i, r0.c_2.c(-1653527038, new g0.f_2(color, indicatorModifier), composer), composer, providerFlags | 0x1b0);
        }
        j0.p1_2 scope = composer.t();
        if (scope != null) {
            scope.d = new h0.c_2(sizeProvider, modifier, color, changed);
        }
    }

    public static final void drawIndicatorBox(v0.o_2 modifier, j0.p_2 composer, int changed, int defaults) {
        composer.W(694251107);
        int useDefaultModifier = defaults & 1;
        if (((useDefaultModifier != 0 ? changed | 6 : (changed & 6) == 0 ? (composer.f(modifier) ? 4 : 2) | changed : changed) & 3) == 2 && composer.B()) {
            composer.O();
        } else {
            if (useDefaultModifier != 0) {
                modifier = v0.l_2.b;
            }
            s.b_2.b(composer, v0.a_2.a(androidx.compose.foundation.layout.c_2.k(modifier, defaultPadding, defaultSize), HandleShape.shape));
        }
        j0.p1_2 scope = composer.t();
        if (scope != null) {
            scope.d = new ComposableWrapperLambda(modifier, changed, defaults);
        }
    }
}

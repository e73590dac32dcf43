/*
 * Rectangle-request handler that shifts a child rectangle by the local coordinates' offset and
 * asks the Android view to bring it on screen.
 */
package w;

import android.graphics.Rect;

import android.view.View;

import kotlin.Unit;

import app.content.m_2;

import u1.j_2;
import u1.v0_2;

public final class g_2 implements a_2 {
    public final j_2 h;

    public g_2(j_2 h) {
        this.h = h;
    }

    @Override
    public final Object D(v0_2 localCoordinates, kotlin.jvm.functions.Function0 childRect, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        b1.d_2 rootRect;
        View view = m_2.q(this.h);
        long offsetFromRoot = localCoordinates.O(0L);
        b1.d_2 rect = (b1.d_2) childRect.invoke();
        // A null rectangle means nothing is requested, but the method still returns b0_2.a.
        if (rect != null) {
            rootRect = rect.h(offsetFromRoot);
        } else {
            rootRect = null;
        }
        if (rootRect != null) {
            // The casts truncate the float edges to int. Passing false for immediate lets the view
            // scroll without jumping.
            view.requestRectangleOnScreen(new Rect((int) rootRect.a, (int) rootRect.b, (int) rootRect.c, (int) rootRect.d), false);
        }
        return Unit.INSTANCE;
    }
}

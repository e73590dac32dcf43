/*
 * Modifier node that handles rectangle requests from its children. D builds an n.g_2 helper from
 * the child coordinates and bounds supplier, then runs a u_2 block through d0.j. It returns the
 * suspended marker if that call suspends, and b0_2.a otherwise. B0 yields bounds only once the
 * node is attached and B has run. q0 always reports false, and n returns the shared static w.
 */
package w;

import app.tv.details.d0;

import kotlin.Unit;

import m6.u_2;

import p.i_2;

import s1.r_2;

import u1.l1_2;
import u1.s_2;
import u1.v0_2;

import v0.n_2;

public final class f_2 extends n_2 implements a_2, s_2, l1_2 {
    public static final va.d_2 w = new va.d_2(1);
    public i_2 u;

    public boolean v;

    // Bounds from the provider, moved by the child's offset within this node; null when detached or not yet placed.
    public static final b1.d_2 B0(f_2 node, v0_2 childCoordinates, kotlin.jvm.functions.Function0 boundsProvider) {
        v0_2 attachedChild;
        b1.d_2 bounds;
        boolean attached = node.t;
        if (!attached || !node.v) {
            return null;
        }
        v0_2 coordinates = pb.a_2.s(node);
        // The child counts only if its node, from L0(), is attached; otherwise the result is null.
        if (childCoordinates.L0().t) {
            attachedChild = childCoordinates;
        } else {
            attachedChild = null;
        }
        if (attachedChild == null || (bounds = (b1.d_2) boundsProvider.invoke()) == null) {
            return null;
        }
        b1.d_2 childBounds = coordinates.k(attachedChild, false);
        return bounds.h(t9.a_2.g(childBounds.a, childBounds.b));
    }

    @Override
    public final void B(r_2 coordinates) {
        // Placement callback. After it runs, B0 may return bounds, and nothing here resets v.
        this.v = true;
    }

    @Override
    public final boolean q0() {
        return false;
    }

    @Override
    public final Object n() {
        return w;
    }

    @Override
    public final Object D(v0_2 childCoordinates, kotlin.jvm.functions.Function0 boundsProvider, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        n.g_2 localBounds = new n.g_2(this, childCoordinates, boundsProvider);
        Object result = d0.j(new u_2(this, childCoordinates, boundsProvider, localBounds, null), completion);
        return result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}

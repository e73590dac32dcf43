/*
 * Holds four composable bodies behind one r9.e_2 class, and the kind fixed at construction picks
 * which one runs; ComposableLambdas wraps each shared constant. Every body takes the composer as
 * p0 and an int flag word as p1. Each body either goes through composer.O() or draws its content,
 * and always returns b0_2.a. Kind 2 nests lambda2, so drawing it also draws SurfaceContent.
 */
package org.tordelor.tv;

import a7.c1_2;
import a7.d0;
import a7.r0_2;

import androidx.compose.foundation.layout.FillElement;

import kotlin.Unit;

import app.filegrid.ScreenContent;

import org.tordelor.torrent.libtorrent.TorrentContent;

import screens.ScreenHost;

public final class ComposeLambdaFunction implements kotlin.jvm.functions.Function2 {
    public static final ComposeLambdaFunction ZERO = new ComposeLambdaFunction(0);
    public static final ComposeLambdaFunction ONE = new ComposeLambdaFunction(1);
    public static final ComposeLambdaFunction TWO = new ComposeLambdaFunction(2);
    public static final ComposeLambdaFunction THREE = new ComposeLambdaFunction(3);

    /**
     * Picks the branch in invoke, which reads it once per call into a local.
     */
    public final int kind;

    public ComposeLambdaFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;

        // Kinds 0, 1 and 2 have their own cases. THREE, and any other value including negatives,
        // takes the default branch, which draws ScreenHost.
        switch (kind) {
            case 0:
                {
                    j0.p_2 composer = (j0.p_2) p0;
                    // skip when nothing changed and the composer may skip
                    if ((((Number) p1).intValue() & 3) == 2 && composer.B()) {
                        composer.O();
                    } else {
                        TorrentContent.Content(null, composer, 0);
                    }
                    return unit;
                }
            case 1:
                {
                    j0.p_2 composer = (j0.p_2) p0;
                    if ((((Number) p1).intValue() & 3) == 2 && composer.B()) {
                        composer.O();
                    } else {
                        r0.b_2 lambda0 = ComposableLambdas.lambda0;
                        ScreenContent.Content(6, composer);
                    }
                    return unit;
                }
            case 2:
                {
                    j0.p_2 composer = (j0.p_2) p0;
                    if ((((Number) p1).intValue() & 3) == 2 && composer.B()) {
                        composer.O();
                    } else {
                        FillElement fillMaxSize = androidx.compose.foundation.layout.c_2.c;
                        r0.b_2 content = ComposableLambdas.lambda2;
                        j0.y_2 surfaceLocal = c1_2.a;
                        composer.V(178297762);
                        a7.c_2 surfaceColors = r0_2.a;
                        be.h_2 shape = c1.q.a;
                        // The container colour is read from the composer with d0.a as key.
                        // d0.a(containerColor, composer) then derives a second colour from that
                        // same value, so both come from one read.
                        long containerColor = ((a7.b0_2) composer.k(d0.a)).b();
                        // Draws a surface with the fill element as its modifier and lambda2 as its
                        // content, so this case renders whatever SurfaceContent.INSTANCE draws
                        // inside that surface.
                        c1_2.b(fillMaxSize, true, shape, containerColor, d0.a(containerColor, composer), 1.0F, r0_2.a, r0_2.b, 0, null, content, composer, 1573302, 48, 1024);
                        composer.p(false);
                    }
                    return unit;
                }
            default:
                {
                    j0.p_2 composer = (j0.p_2) p0;
                    if ((((Number) p1).intValue() & 3) == 2 && composer.B()) {
                        composer.O();
                    } else {
                        r0.b_2 lambda0 = ComposableLambdas.lambda0;
                        ScreenHost.Content(6, composer);
                    }
                    return unit;
                }
        }
    }
}

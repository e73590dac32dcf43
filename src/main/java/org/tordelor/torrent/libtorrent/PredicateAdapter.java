/*
 * Adapts a PieceRange into a one-argument function that takes a boxed integer index and returns a
 * boxed Boolean telling whether the range contains it.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.PieceRange;
import kotlin.jvm.functions.Function1;

public final class PredicateAdapter implements Function1 {
    public final int mode;
    public final PieceRange predicate;

    public PredicateAdapter(int mode, PieceRange predicate) {
        this.mode = mode;
        this.predicate = predicate;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument must be an Integer; any other type throws ClassCastException here.
        int index = (Integer) value;
        int currentMode = this.mode;

        // Any nonzero mode calls the range directly, while mode zero first checks that a range is
        // present.
        if (currentMode != 0) {
            return this.predicate.contains(index);
        } else {
            // A missing range matches nothing.
            return this.predicate != null && this.predicate.contains(index);
        }
    }
}

/*
 * Places a popup at the anchor's top-left corner shifted by a fixed packed offset. Each axis is
 * then passed to j0_2.r together with the popup and window extents.
 */
package o;

import app.util.d_2;

import p2.i_2;
import p2.k_2;

import app.content.j0_2;

import t2.x_2;

public final class PopupOffsetProvider implements x_2 {
    public final long offset;

    public PopupOffsetProvider(long offset) {
        this.offset = offset;
    }

    @Override // t2.x_2
    public final long a(i_2 bounds, long windowSize, k_2 direction, long popupSize) {
        int left = bounds.a;
        long packedOffset = this.offset;
        // Offsets are packed as two ints: x in the high half, y in the low half.
        int x = j0_2.r(((int) (packedOffset >> 32)) + left, (int) (popupSize >> 32), (int) (windowSize >> 32), direction == k_2.Ltr);
        // The vertical axis always passes true, since layout direction has no effect there.
        return d_2.c(x, j0_2.r(bounds.b + ((int) (packedOffset & 4294967295L)), (int) (popupSize & 4294967295L), (int) (windowSize & 4294967295L), true));
    }
}

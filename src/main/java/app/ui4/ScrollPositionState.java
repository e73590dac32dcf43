/*
 * Holds an observable scroll offset, an observable maximum, the last rect brought into view, an
 * observable orientation and a selection value. The saver pairs Renderer.saveState with
 * MediaPeriodRecord.restoreState for state restoration.
 */
package app.ui4;

public final class ScrollPositionState {
    public static final m4.e_2 saver = p9.a_2.D(Renderer.saveState, MediaPeriodRecord.restoreState);
    public final j0.c1_2 offset;
    public final j0.c1_2 velocity;
    public b1.d_2 bounds;
    public final j0.g1_2 orientation;
    public long selection;

    public ScrollPositionState(p.i0_2 orientation, float initialOffset) {
        this.offset = j0.d_2.K(initialOffset);
        this.velocity = j0.d_2.K(0.0f);
        this.bounds = b1.d_2.e;
        this.selection = d2.f0_2.b;
        this.orientation = j0.d_2.N(orientation, j0.t0_2.m);
    }

    /**
     * When the rect has moved, shifts the offset so that it becomes visible, then keeps the offset
     * between 0 and the difference of the two sizes.
     */
    public final void updateBounds(p.i0_2 orientation, b1.d_2 optionalOffset, int visibleSize, int contentSize) {
        // The largest reachable offset is stored in the velocity state. It is negative when the
        // content is smaller than the view.
        float maxOffset = contentSize - visibleSize;
        this.velocity.h(maxOffset);
        float start = optionalOffset.a;
        float top = optionalOffset.b;
        b1.d_2 previous = this.bounds;
        float previousStart = previous.a;
        j0.c1_2 mutableFloat = this.offset;
        if (start != previousStart || top != previous.b) {
            boolean vertical = orientation == p.i0_2.Vertical;
            if (vertical) {
                start = top;
            }
            float end;
            if (vertical) {
                end = optionalOffset.d;
            } else {
                end = optionalOffset.c;
            }
            float current = mutableFloat.d();
            float size = visibleSize;
            float visibleEnd = current + size;
            // Worked example with visibleSize 100 and offset 50. A rect from 140 to 170 ends past
            // 150, so shift is 20. A rect from 30 to 60 starts before 50 and fits, so shift is
            // -20. A rect inside 50..150 gives 0.
            float shift = end > visibleEnd || start < current && end - start > size ? end - visibleEnd : start < current && end - start <= size ? start - current : 0.0F;
            mutableFloat.h(mutableFloat.d() + shift);
            this.bounds = optionalOffset;
        }
        // Clamping runs on every call, even when the rect did not move, so a shrinking content
        // size pulls the offset back into range.
        mutableFloat.h(p7.d_2.r(mutableFloat.d(), 0.0F, maxOffset));
    }
}

/*
 * c0.m_2 implementation whose a() always returns the size it was built with.
 */
package app.ui4;

public final class FixedSize implements c0.m_2 {
    public final long size;

    public FixedSize(long size) {
        this.size = size;
    }

    @Override
    public final long a() {
        return this.size;
    }
}

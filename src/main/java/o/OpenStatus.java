/*
 * The open state of a context menu, carrying the offset it opened at. The constructor rejects any
 * offset for which t9.a_2.H is false, so an open state always has a usable offset. Equality goes
 * through b1.c_2.b, while hashing uses the raw long.
 */
package o;

public final class OpenStatus extends j_2 {
    public final long offset;

    public OpenStatus(long offset) {
        this.offset = offset;
        if (!t9.a_2.H(offset)) {
            throw new IllegalStateException("ContextMenuState.Status should never be open with an unspecified offset. Use ContextMenuState.Status.Closed instead.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OpenStatus)) {
            return false;
        }
        // Only the offsets are compared, since they are the only state.
        return b1.c_2.b(this.offset, ((OpenStatus) obj).offset);
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.offset);
    }

    @Override
    public final String toString() {
        return "Open(offset=" + b1.c_2.j(this.offset) + ")";
    }
}

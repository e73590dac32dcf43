/*
 * Outcome of PressureState.planRelease: a state plus the number of bytes by which the request
 * exceeds what is available, which is 0 when Within.
 */
package app.cache3;

public final class ReleasePlan {
    public final ReleaseState state;
    public final long deficitBytes;

    public ReleasePlan(ReleaseState state, long deficitBytes) {
        this.state = state;
        this.deficitBytes = deficitBytes;
    }

    public final long getDeficitBytes() {
        return this.deficitBytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReleasePlan)) return false;
        // state is compared with ==, so equal plans must share the same ReleaseState instance;
        // hashCode also needs state to be non-null.
        return this.state == ((ReleasePlan) o).state &&
                this.deficitBytes == ((ReleasePlan) o).deficitBytes;
    }

    @Override
    public final int hashCode() {
        int hash = this.state.hashCode() * 31;
        return Long.hashCode(this.deficitBytes) + hash;
    }

    @Override
    public final String toString() {
        return "ReleasePlan(state=" + this.state + ", deficitBytes=" + this.deficitBytes + ")";
    }
}

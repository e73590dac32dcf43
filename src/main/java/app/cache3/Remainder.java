/*
 * Immutable pair of a deficit and a margin in bytes, with value equality; no sign or range is
 * checked, so either may be zero or negative.
 */
package app.cache3;

public final class Remainder {
    public final long deficitBytes;
    public final long marginBytes;

    public Remainder(long deficitBytes, long marginBytes) {
        this.deficitBytes = deficitBytes;
        this.marginBytes = marginBytes;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Remainder)) return false;
        Remainder that = (Remainder) o;
        if (deficitBytes != that.deficitBytes) return false;
        return marginBytes == that.marginBytes;
    }

    /**
     * Hash chains deficit then margin with multiplier 31, matching the fields equals compares.
     */
    @Override public int hashCode() {
        int hash = Long.hashCode(deficitBytes);
        hash = 31 * hash + Long.hashCode(marginBytes);
        return hash;
    }

    @Override public String toString() {
        return "Remainder(deficitBytes=" + deficitBytes + ", marginBytes=" + marginBytes + ")";
    }
}

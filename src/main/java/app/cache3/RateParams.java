/*
 * Fixed pair of poll counts with value equality over both fields.
 */
package app.cache3;

public final class RateParams {
    public final int ratePolls;
    public final int minRatePolls;

    /**
     * The only constructor takes no arguments, so every instance holds 60 and 10 and all instances
     * compare equal.
     */
    public RateParams() {
        this.ratePolls = 60;
        this.minRatePolls = 10;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RateParams)) return false;
        RateParams that = (RateParams) o;
        if (ratePolls != that.ratePolls) return false;
        return minRatePolls == that.minRatePolls;
    }

    /**
     * Hash chains ratePolls then minRatePolls with multiplier 31, matching the fields equals
     * compares.
     */
    @Override public int hashCode() {
        int hash = Integer.hashCode(ratePolls);
        hash = 31 * hash + Integer.hashCode(minRatePolls);
        return hash;
    }

    @Override public String toString() {
        return "Params(ratePolls=" + ratePolls + ", minRatePolls=" + minRatePolls + ")";
    }
}

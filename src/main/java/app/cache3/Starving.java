/*
 * Immutable starvation reading: an honest mean rate, a required rate and two counts, with value
 * equality over all four. When present, PollSession.buildSample takes its rate and required values
 * from here instead of from the estimate.
 */
package app.cache3;

public final class Starving {
    public final long honestMeanBps;
    public final long requiredBps;
    public final int honest;
    public final int rebuffers;

    /**
     * Arguments come counts first, unlike the field order; the two int counts and the two long
     * rates each share a type, so swapping within a pair compiles unnoticed.
     */
    public Starving(int honest, int rebuffers, long honestMeanBps, long requiredBps) {
        this.honestMeanBps = honestMeanBps;
        this.requiredBps = requiredBps;
        this.honest = honest;
        this.rebuffers = rebuffers;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Starving)) return false;
        Starving that = (Starving) o;
        if (honestMeanBps != that.honestMeanBps) return false;
        if (requiredBps != that.requiredBps) return false;
        if (honest != that.honest) return false;
        return rebuffers == that.rebuffers;
    }

    /**
     * Hash follows field order, not constructor order, with multiplier 31.
     */
    @Override public int hashCode() {
        int hash = Long.hashCode(honestMeanBps);
        hash = 31 * hash + Long.hashCode(requiredBps);
        hash = 31 * hash + Integer.hashCode(honest);
        hash = 31 * hash + Integer.hashCode(rebuffers);
        return hash;
    }

    @Override public String toString() {
        return "Starving(honestMeanBps=" + honestMeanBps + ", requiredBps=" + requiredBps + ", honest=" + honest + ", rebuffers=" + rebuffers + ")";
    }
}

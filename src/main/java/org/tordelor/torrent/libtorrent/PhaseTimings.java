/*
 * An immutable record of six durations in milliseconds: status, release, settle, walk, forget and
 * resume. equals, hashCode and toString all take the fields in that same order, so two records are
 * equal only when all six durations match.
 */
package org.tordelor.torrent.libtorrent;

public final class PhaseTimings {
    public final long forgetMs;
    public final long releaseMs;
    public final long resumeMs;
    public final long settleMs;
    public final long statusMs;
    public final long walkMs;

    /**
     * The arguments go status, release, settle, walk, forget, resume, which is not the order the
     * fields are declared in. Swapping two arguments swaps the durations without any error.
     */
    public PhaseTimings(long statusMs, long releaseMs, long settleMs, long walkMs, long forgetMs, long resumeMs) {
        this.statusMs = statusMs;
        this.releaseMs = releaseMs;
        this.settleMs = settleMs;
        this.walkMs = walkMs;
        this.forgetMs = forgetMs;
        this.resumeMs = resumeMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof PhaseTimings)) {
                return false;
            }
            PhaseTimings o = (PhaseTimings) other;
            if (this.statusMs != o.statusMs || this.releaseMs != o.releaseMs || this.settleMs != o.settleMs || this.walkMs != o.walkMs || this.forgetMs != o.forgetMs || this.resumeMs != o.resumeMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // With every duration set to 1 the chain runs 1, 32, 993, 30784, 954305 and 29583456.
        int result = Long.hashCode(this.statusMs);
        result = result * 31 + Long.hashCode(this.releaseMs);
        result = result * 31 + Long.hashCode(this.settleMs);
        result = result * 31 + Long.hashCode(this.walkMs);
        result = result * 31 + Long.hashCode(this.forgetMs);
        return result * 31 + Long.hashCode(this.resumeMs);
    }

    @Override
    public final String toString() {
        return "Phases(statusMs=" + this.statusMs + ", releaseMs=" + this.releaseMs + ", settleMs=" + this.settleMs + ", walkMs=" + this.walkMs + ", forgetMs=" + this.forgetMs + ", resumeMs=" + this.resumeMs + ")";
    }
}

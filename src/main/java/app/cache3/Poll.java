/*
 * Immutable value record of one poll's readings: a rate, a finished run-ahead byte count, a
 * duration and eight state flags. Equality, hash and text form all cover the same eleven fields,
 * so two polls with identical readings compare equal and can serve as map or set keys.
 */
package app.cache3;

public final class Poll {
    public final long poll;
    public final long payloadRateBps;
    /**
     * PollSession.computeRate reads this with durationMs, and gives no rate when this is negative
     * or the duration is not positive.
     */
    public final long finishedRunAheadBytes;
    public final long durationMs;
    public final boolean growthBraked;
    public final boolean pauseThrottled;
    public final boolean switching;
    public final boolean aheadWindowShort;
    public final boolean cacheExhausted;
    public final boolean stoppedAhead;
    public final boolean playing;

    /**
     * Nothing is validated, so negative counts or durations pass straight through to the fields.
     */
    public Poll(long poll, long payloadRateBps, long finishedRunAheadBytes, long durationMs,
        boolean growthBraked, boolean pauseThrottled, boolean switching, boolean aheadWindowShort,
        boolean cacheExhausted, boolean stoppedAhead, boolean playing) {
        this.poll = poll;
        this.payloadRateBps = payloadRateBps;
        this.finishedRunAheadBytes = finishedRunAheadBytes;
        this.durationMs = durationMs;
        this.growthBraked = growthBraked;
        this.pauseThrottled = pauseThrottled;
        this.switching = switching;
        this.aheadWindowShort = aheadWindowShort;
        this.cacheExhausted = cacheExhausted;
        this.stoppedAhead = stoppedAhead;
        this.playing = playing;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Poll)) return false;
        Poll that = (Poll) o;
        if (poll != that.poll) return false;
        if (payloadRateBps != that.payloadRateBps) return false;
        if (finishedRunAheadBytes != that.finishedRunAheadBytes) return false;
        if (durationMs != that.durationMs) return false;
        if (growthBraked != that.growthBraked) return false;
        if (pauseThrottled != that.pauseThrottled) return false;
        if (switching != that.switching) return false;
        if (aheadWindowShort != that.aheadWindowShort) return false;
        if (cacheExhausted != that.cacheExhausted) return false;
        if (stoppedAhead != that.stoppedAhead) return false;
        return playing == that.playing;
    }

    /**
     * Chains each field with multiplier 31 in the same order equals uses, so equal polls always
     * hash equally; adding a field means updating equals, hashCode and toString together.
     */
    @Override public int hashCode() {
        int hash = Long.hashCode(poll);
        hash = 31 * hash + Long.hashCode(payloadRateBps);
        hash = 31 * hash + Long.hashCode(finishedRunAheadBytes);
        hash = 31 * hash + Long.hashCode(durationMs);
        hash = 31 * hash + Boolean.hashCode(growthBraked);
        hash = 31 * hash + Boolean.hashCode(pauseThrottled);
        hash = 31 * hash + Boolean.hashCode(switching);
        hash = 31 * hash + Boolean.hashCode(aheadWindowShort);
        hash = 31 * hash + Boolean.hashCode(cacheExhausted);
        hash = 31 * hash + Boolean.hashCode(stoppedAhead);
        hash = 31 * hash + Boolean.hashCode(playing);
        return hash;
    }

    /**
     * Lists every field by name, so the text changes whenever a field is added or renamed.
     */
    @Override public String toString() {
        return "Poll(poll=" + poll + ", payloadRateBps=" + payloadRateBps + ", finishedRunAheadBytes=" + finishedRunAheadBytes + ", durationMs=" + durationMs + ", growthBraked=" + growthBraked + ", pauseThrottled=" + pauseThrottled + ", switching=" + switching + ", aheadWindowShort=" + aheadWindowShort + ", cacheExhausted=" + cacheExhausted + ", stoppedAhead=" + stoppedAhead + ", playing=" + playing + ")";
    }
}

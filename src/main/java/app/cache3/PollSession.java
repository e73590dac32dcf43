/*
 * Per-session poll state: three LRU caches of polls and samples, counters, sticky flags and
 * thresholds from Params. computeRate and buildSample turn one poll, with optional starvation data
 * and an estimate, into an EntryFacts. shouldPlay decides readiness from a run-ahead time, and
 * reset clears the pending samples or, when full, the history and flags as well. None of these
 * methods synchronize.
 */
package app.cache3;

import kotlin.collections.ArrayDeque;
import java.util.EnumMap;

public final class PollSession {
    public final long startTimeMs;
    public final Params params;
    public final ArrayDeque bufferedPolls;
    public final ArrayDeque recentPolls;
    public final ArrayDeque pendingSamples;
    public long lastPieceIndex;
    public int pollStreak;
    public int highPollCount;
    public int lowPollCount;
    public int rebufferCount;
    public Boolean lastSwitching;
    public boolean pauseThrottled;
    public boolean cacheExhausted;
    public Long firstPlayMs;
    public Long lastEndMs;
    public Starving starving;
    public boolean growthBraked;
    public boolean paused;
    public final EnumMap<MarkKey, TimedState> stateCounts;
    public Double ratio;
    public int droppedPolls;
    public long endBytes;
    public long startBytes;
    public int stateCount;
    public String status;
    public long lastPollTime;
    public int throttleCount;
    public boolean aheadWindowShort;
    public boolean stoppedAhead;

    public PollSession(long startTimeMs) {
        this.startTimeMs = startTimeMs;
        this.params = new Params();
        this.bufferedPolls = new ArrayDeque();
        this.recentPolls = new ArrayDeque();
        this.pendingSamples = new ArrayDeque();
        // -1 stands for no piece seen yet; a full reset restores it.
        this.lastPieceIndex = -1L;
        this.stateCounts = new EnumMap<MarkKey, TimedState>(MarkKey.class);
        // Starts as "no-poll"; reset never changes it.
        this.status = "no-poll";
    }

    /**
     * Returns bytes times duration, divided by startTimeMs and then by 1000, or null when bytes
     * are negative or either time is not positive, which also keeps the divisor above zero; the
     * cast makes the product a double, so it cannot overflow a long. Example: 2,000,000 bytes,
     * 4000 ms and a start of 8000 give 1000.
     */
    public Double computeRate(Poll telemetry) {
        final Double out;
        if (!(telemetry.finishedRunAheadBytes < 0L)
            && !(telemetry.durationMs <= 0L)
            && !(startTimeMs <= 0L)) {
            out = (double) telemetry.finishedRunAheadBytes * telemetry.durationMs / startTimeMs / 1000;
        } else {
            out = null;
        }
        return out;
    }

    /** Builds the entry facts from the starvation data when present, else from the estimate. */
    public EntryFacts buildSample(
        PollInfo telemetry,
        Poll healthAny,
        Starving smoothing,
        PollEstimate estimate,
        Long ahead
    ) {
        // Starvation data wins for both rate and required; the estimate is needed only when it is
        // absent, and its absence then throws IllegalStateException.
        final long rate;
        if (smoothing != null) {
            rate = smoothing.honestMeanBps;
        } else {
            if (estimate == null) {
                throw new IllegalStateException("Required value was null.");
            }
            rate = estimate.rateBps;
        }
        final long required;
        if (smoothing != null) {
            required = smoothing.requiredBps;
        } else {
            if (estimate == null) {
                throw new IllegalStateException("Required value was null.");
            }
            required = estimate.requiredBps;
        }
        // bps still comes from the estimate when starvation data is present; without an estimate
        // it falls back to computeRate, which may itself be null, while r2 and residual become
        // null.
        final Double bps = estimate != null ? Double.valueOf(estimate.bps) : computeRate(healthAny);
        final Double r2 = estimate != null ? Double.valueOf(estimate.rSquared) : null;
        final Double residual = estimate != null ? Double.valueOf(estimate.residual) : null;
        // The count is taken at build time, so it reflects samples pending before any later reset.
        final int remaining = pendingSamples.size();
        // A null ahead throws only after rate and required have been resolved, so a missing
        // estimate is reported first.
        if (ahead == null) {
            throw new IllegalStateException("Required value was null.");
        }
        final long aheadValue = ahead;
        return new EntryFacts(
            telemetry,
            rate,
            required,
            bps,
            r2,
            residual,
            remaining,
            aheadValue
        );
    }

    /** Always drops the pending samples; [full] also drops the poll history and the sticky flags. */
    public void reset(boolean full) {
        pendingSamples.clear();
        // A full reset still leaves aheadWindowShort set, so shouldPlay's early latch survives it,
        // as do the high, low and dropped counts, stateCounts and status.
        if (!full) return;
        bufferedPolls.clear();
        recentPolls.clear();
        starving = null;
        growthBraked = false;
        paused = false;
        lastPieceIndex = -1L;
        pollStreak = 0;
        rebufferCount = 0;
        lastSwitching = null;
        pauseThrottled = false;
        cacheExhausted = false;
    }

    /** True once [aheadMs] reaches the warm threshold, or the early one after enough recent polls; the early case sticks. */
    public boolean shouldPlay(Long aheadMs) {
        // The null check runs before the latch, so a null time returns false even after the early
        // case has fired.
        if (aheadMs == null) return false;
        final long s = aheadMs;
        // The early case needs both a long enough run-ahead and enough recent polls; once it
        // fires, every later non-null call returns true, even for smaller times.
        if (s >= params.earlyWarmPolls() && recentPolls.size() >= params.frequentRebuffers()) {
            aheadWindowShort = true;
        }
        if (aheadWindowShort) return true;
        return aheadMs >= params.warmPolls();
    }
}

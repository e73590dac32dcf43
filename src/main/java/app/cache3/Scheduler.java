/*
 * Gates the reader's advance for a cache with a fixed byte capacity. The constructor checks the
 * capacity and builds a PieceBudget from it. floor(long, long) arms a floor and its deadline, but
 * only while config.enabled is set. shouldWait is static and fails open: any missing or
 * out-of-range pressure input makes the reader wait. pushdowCanAdvance applies config.enabled and
 * memory and swap limits to one input.
 */
package app.cache3;

/**
 * Gate for the reader's advance: an armed floor set by [floor], plus fail-open
 * checks over the pressure inputs.
 */
public final class Scheduler {

    public final long capacityBytes;
    public final PressureParams config;
    public final PieceBudget window;
    public long mark;
    public Long pendingMark;
    public boolean armed;
    public long floorBytes;
    public long deadlineMs;

    public Scheduler(long capacityBytes, PressureParams config) {
        this.capacityBytes = capacityBytes;
        this.config = config;
        // The capacity must lie in [1, 2^62). The check runs before the PieceBudget is built, so a
        // bad capacity throws before the budget ever sees it.
        if (1L > capacityBytes || capacityBytes >= (1L << 62)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.window = new PieceBudget(capacityBytes);
    }

    /** Arms the floor; negative deltas clamp to 0. No-op while the feature is disabled. */
    public void floor(long floorDeltaBytes, long deadlineMs) {
        if (!config.enabled) return;
        // Nothing shown sets armed back to false. Once a floor is armed, it stays armed through
        // later calls.
        armed = true;
        // For example, floor(-5, d) stores 0. The deadline is stored unchanged.
        this.floorBytes = floorDeltaBytes < 0 ? 0 : floorDeltaBytes;
        this.deadlineMs = deadlineMs;
    }

    public long floor() {
        return floorBytes;
    }

    /**
     * Returns false only when every input is present and valid and the signal is
     * readable, not broken and [head] is unset; any missing or invalid input answers true.
     */
    public static boolean shouldWait(PressureInput input, boolean head, boolean strictTail) {
        // The checks run in order, and the first failing one answers true. With strictTail, input
        // that is out of scope always waits.
        if (strictTail && !input.getInScope()) return true;
        if (input.getFreeAboveReserveBytes() == null) return true;
        if (input.getMemAvailableBytes() == null || input.getMemAvailableBytes() < 0) return true;
        if (input.getMemTotalBytes() == null || input.getMemTotalBytes() <= 0) return true;
        if (input.getSwapTotalBytes() == null || input.getSwapTotalBytes() < 0) return true;
        if (input.getSwapFreeBytes() == null || input.getSwapFreeBytes() < 0) return true;
        if (input.getUnusedPlayerQuotaBytes() < 0) return true;
        // The bitrate is required only under strictTail. Otherwise a null or zero bitrate is
        // accepted.
        if (strictTail && (input.getBitrateBytesPerSec() == null || input.getBitrateBytesPerSec() <= 0)) return true;
        // Reaching this line means every input passed. The call still waits unless the signal is
        // readable, not broken and head is false.
        return !(input.getSignalReadable() && !input.getSignalBroken() && !head);
    }

    /** Passes unless enabled, in the foreground, demanded and not excluded; then needs a small memory total or no swap. */
    public boolean pushdowCanAdvance(PressureInput input, boolean demand) {
        // Any one of the four conditions failing lets the reader advance without looking at
        // memory.
        if (config.enabled && !input.getBackground() && demand && !input.getClassExcluded()) {
            Long memTotal = input.getMemTotalBytes();
            // A memory total from 1 to 2147483648 inclusive passes, so 2147483648 passes and
            // 2147483649 does not. Otherwise only a swap total of exactly 0 passes; a null swap
            // total blocks.
            if (memTotal != null && 1 <= memTotal && memTotal < 2147483649L) return true;
            Long swapTotal = input.getSwapTotalBytes();
            return swapTotal != null && swapTotal == 0;
        }
        return true;
    }

    /** Addition that clamps to the long range instead of overflowing. */
    public static long addSaturating(long base, long delta) {
        // The test compares against MAX_VALUE - delta so that the test itself cannot overflow. For
        // example, addSaturating(Long.MAX_VALUE - 1, 5) returns Long.MAX_VALUE.
        if (delta > 0 && base > Long.MAX_VALUE - delta) return Long.MAX_VALUE;
        // For a negative delta, MIN_VALUE - delta stays in range. For example,
        // addSaturating(Long.MIN_VALUE + 1, -5) returns Long.MIN_VALUE.
        if (delta < 0 && base < Long.MIN_VALUE - delta) return Long.MIN_VALUE;
        return base + delta;
    }
}

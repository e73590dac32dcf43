/*
 * The trend fit StarvationMonitor makes over its buffered polls: the run-ahead now, the drain
 * slope, the seconds left at that drain, and the mean and required rates. PollSession.buildSample
 * turns it into EntryFacts when no starvation data is present.
 */
package app.cache3

class PollEstimate(
    /** Run-ahead now (EntryFacts.aheadSeconds). */
    @JvmField val bps: Double,
    /** Drain slope of the run-ahead over time (EntryFacts.slope). */
    @JvmField val rSquared: Double,
    /** Seconds left at that drain, infinite when the buffer is not draining (EntryFacts.tau). */
    @JvmField val residual: Double,
    /** Mean payload rate over the buffered polls. */
    @JvmField val rateBps: Long,
    /** Rate the stream needs to keep up. */
    @JvmField val requiredBps: Long,
)

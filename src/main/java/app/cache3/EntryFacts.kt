/*
 * Gathers nullable rates and timing figures about one PollInfo entry, plus counts.
 */
package app.cache3

import java.util.Locale

internal data class EntryFacts(
    val entry: PollInfo,
    val rateBps: Long?,
    val requiredBps: Long?,
    val aheadSeconds: Double?,
    val slope: Double?,
    val tau: Double?,
    val good: Int,
    val agePolls: Long,
) {
    companion object {
        /**
         * Null, infinite or NaN values print as a dash; any other value prints with two decimals.
         */
        fun formatOrDash(x: Double?): String =
            if (x == null || x.isInfinite() || x.isNaN()) "-" else String.format(Locale.ROOT, "%.2f", x)
    }
}

/*
 * Groups a plan's result: the plan, probe reader, round count, fallback flag and any failure.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.HeadTailPlan
import app.cache3.PayloadReader

data class PlanOutcome(
    val plan: HeadTailPlan,
    val probe: PayloadReader,
    val rounds: Int,
    val fellBack: Boolean,
    val failure: Exception?,
) {
    /**
     * The printed form uses the prefix Outcome.
     */
    override fun toString(): String =
        "Outcome(plan=$plan, probe=$probe, rounds=$rounds, fellBack=$fellBack, failure=$failure)"
}

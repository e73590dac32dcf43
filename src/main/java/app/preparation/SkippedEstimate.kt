/*
 * Result value that carries a skipped estimate and prints as `Skipped(estimate=…)`.
 */
package app.preparation

import app.torrent2.ExpiringValue

internal data class SkippedEstimate(val estimate: ExpiringValue) {
    override fun toString(): String = "Skipped(estimate=$estimate)"
}

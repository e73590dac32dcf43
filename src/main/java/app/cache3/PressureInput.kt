/*
 * Carries one snapshot of inputs for memory-pressure decisions: scope and background flags, byte
 * amounts, nullable memory and swap readings, a pressure window, a bitrate, and signal and
 * eligibility flags. A null reading leaves that value unknown rather than zero.
 */
package app.cache3

internal data class PressureInput(
    val inScope: Boolean,
    val background: Boolean,
    val heldOverLawBytes: Long,
    val freeAboveReserveBytes: Long?,
    val memAvailableBytes: Long?,
    val swapFreeBytes: Long?,
    val memTotalBytes: Long?,
    val unusedPlayerQuotaBytes: Long,
    val pressure: Window?,
    val swapTotalBytes: Long?,
    val bitrateBytesPerSec: Long?,
    val signalReadable: Boolean,
    val signalBroken: Boolean,
    val contextEligible: Boolean,
    val classExcluded: Boolean,
    val awaitingProbe: Boolean,
) {
    /**
     * Names every field by hand, so a new field appears here only if added explicitly.
     */
    override fun toString(): String =
        "Input(inScope=$inScope, background=$background, heldOverLawBytes=$heldOverLawBytes, " +
            "freeAboveReserveBytes=$freeAboveReserveBytes, memAvailableBytes=$memAvailableBytes, " +
            "swapFreeBytes=$swapFreeBytes, memTotalBytes=$memTotalBytes, " +
            "unusedPlayerQuotaBytes=$unusedPlayerQuotaBytes, " +
            "targetHeadroomBytes=null, pressure=$pressure, swapTotalBytes=$swapTotalBytes, " +
            "bitrateBytesPerSec=$bitrateBytesPerSec, signalReadable=$signalReadable, " +
            "signalBroken=$signalBroken, contextEligible=$contextEligible, " +
            "classExcluded=$classExcluded, awaitingProbe=$awaitingProbe)"
}

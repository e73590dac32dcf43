/*
 * One memory reading as MemoryInfoReader takes it from /proc/meminfo, /proc/vmstat,
 * /proc/pressure/memory and the system's low-memory threshold. Byte figures are null where the
 * source lacks the field; the cache budget weighs them against the player's and the pool's needs.
 */
package org.tordelor.torrent.libtorrent

data class MemoryInfo(
    /** MemFree. */
    val availableBytes: Long?,
    /** The system's low-memory threshold plus the engine's own reserve; null when unknown. */
    val lowWatermarkBytes: Long?,
    /** Swap is configured and usable (SDK 29 or later, not a low-RAM device). */
    val supportsSwap: Boolean,
    /** MemAvailable. */
    val linuxAvailableBytes: Long?,
    val swapFreeBytes: Long?,
    val memTotalBytes: Long?,
    /** workingset_refault_file (or workingset_refault on older kernels). */
    val fileRefaultsCount: Long?,
    /** The "some" total stall time of memory PSI, in microseconds. */
    val pressureTotalMicros: Long?,
    val swapTotalBytes: Long?,
    /** True when the threshold alone decides: old SDK, low-RAM device or no swap. */
    val configuredThreshold: Boolean,
    val internalThresholdBytes: Long,
)

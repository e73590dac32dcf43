/*
 * Builds an ApiProvider memory snapshot from /proc/meminfo, from /proc/vmstat and
 * /proc/pressure/memory when advanced data is requested, and from the system info supplied by
 * infoProvider. Every file read goes through readProcFile, so an unreadable file becomes null, and
 * meminfo falls back to an empty string.
 */
package org.tordelor.torrent.libtorrent

/**
 * Снимок состояния памяти из /proc. Сведения о памяти системы запрашиваются по требованию
 * и после первого успешного получения кэшируются.
 */
class MemoryInfoReader(
  val fileReader: (String) -> String?,
  val infoProvider: () -> MemoryPressureSnapshot?,
  val sdkVersion: Int,
  val extraBytes: Long
) {
  /**
   * Volatile so a value cached by one thread is seen by the others; a null result or a throwing
   * provider leaves the cache empty, and the next call retries.
   */
  @Volatile
  var cachedInfo: MemoryPressureSnapshot? = null

  fun readMemoryInfo(includeAdvanced: Boolean): MemoryInfo {
    val memoryInfo = cachedInfo ?: runCatching { infoProvider() }.getOrNull()?.also {
      cachedInfo = it
    }
    val meminfo = readProcFile("/proc/meminfo").orEmpty()
    val vmstat = if (includeAdvanced) readProcFile("/proc/vmstat") else null
    val pressure = if (includeAdvanced) readProcFile("/proc/pressure/memory") else null
    // Старые ядра отдают только общий счётчик workingset_refault.
    val refaultLine = vmstat?.lineSequence()
      ?.firstOrNull { startsWithField(it, "workingset_refault_file") }
      ?: vmstat?.lineSequence()
        ?.firstOrNull { startsWithField(it, "workingset_refault") }
    // The refault count is the second whitespace token, so "workingset_refault_file 4521" gives
    // 4521, and negative values are dropped. supportsSwap needs SDK 29 or later, a positive
    // SwapTotal and lowRam known to be false, so a null memoryInfo gives false.
    return MemoryInfo(
      availableBytes = parseKilobytes(meminfo, "MemFree"),
      lowWatermarkBytes = memoryInfo?.let { it.thresholdKb * 1024 + extraBytes },
      supportsSwap = sdkVersion >= 29 &&
        (ProcFields.readKb(meminfo, "SwapTotal") ?: 0L) > 0L &&
        memoryInfo?.lowRam == false,
      linuxAvailableBytes = parseKilobytes(meminfo, "MemAvailable"),
      swapFreeBytes = parseKilobytes(meminfo, "SwapFree"),
      memTotalBytes = parseKilobytes(meminfo, "MemTotal"),
      fileRefaultsCount = refaultLine
        ?.trim()
        ?.split(SPLIT_WHITESPACE)
        ?.getOrNull(1)
        ?.toLongOrNull()
        ?.takeIf { it >= 0L },
      pressureTotalMicros = pressure?.lineSequence()
        ?.firstOrNull { it.startsWith("some ") }
        ?.let(TOTAL_PATTERN::find)
        ?.groupValues
        ?.get(1)
        ?.toLongOrNull(),
      swapTotalBytes = parseKilobytes(meminfo, "SwapTotal"),
      configuredThreshold = if (sdkVersion < 29 || (memoryInfo != null && memoryInfo.lowRam)) {
        // Also true on a known low-RAM device; otherwise true only when SwapTotal parses to
        // exactly 0, so a missing SwapTotal gives false.
        true
      } else {
        parseKilobytes(meminfo, "SwapTotal") == 0L
      },
      internalThresholdBytes = extraBytes
    )
  }

  /**
   * Exceptions thrown by fileReader become null.
   */
  fun readProcFile(path: String): String? = runCatching { fileReader(path) }.getOrNull()

  private companion object {
    val SPLIT_WHITESPACE = Regex("\\s+")
    // From "some avg10=0.00 total=12345" the captured group is 12345.
    val TOTAL_PATTERN = Regex("(?:^|\\s)total=([0-9]+)(?:$|\\s)")

    // Значения в килобайтах принимаются только в диапазоне [0, 2^53).
    fun parseKilobytes(text: String, name: String): Long? = ProcFields.readKb(text, name)
      ?.takeIf { it >= 0L && it < 9007199254740992L }
      ?.times(1024)

    // The name must be followed by a space or a tab, so "workingset_refault" never matches the
    // longer "workingset_refault_file" line.
    fun startsWithField(line: String, name: String): Boolean = line.startsWith("$name ") ||
        line.startsWith("$name\t")
  }
}

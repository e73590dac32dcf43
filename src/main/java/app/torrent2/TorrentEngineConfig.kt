/*
 * Holds every tunable size, timeout and switch of the engine in one immutable data class and
 * checks how the values relate to each other when an instance is built. The init block throws
 * IllegalArgumentException as soon as a constructor or copy() call breaks a limit, so bad settings
 * never reach the code that uses them. memoryPressureParams packs the memory-eviction fields into
 * a PressureParams. The PSI threshold is multiplied by 1000 on the way, turning milliseconds into
 * microseconds.
 */
package app.torrent2

import app.cache3.PressureParams

/**
 * Настройки движка.
 */
data class TorrentEngineConfig(
  val nextEpisodeInWindow: Boolean = false,
  val diskWindowMode: DiskWindowMode = DiskWindowMode.PassThrough,
  /** Бюджет резолвера голови (≤ [maxResolvedHeadBytes]). */
  val headBudgetBytes: Long = 16L * 1024 * 1024,
  val maxResolvedHeadBytes: Long = 64L * 1024 * 1024,
  val resolvedHeadMediaBytes: Long = 4L * 1024 * 1024,
  val tailBytes: Long = 8L * 1024 * 1024,
  val maxResolvedTailBytes: Long = 64L * 1024 * 1024,
  val readAheadMinBytes: Long = 8L * 1024 * 1024,
  val readAheadMaxBytes: Long = 64L * 1024 * 1024,
  val immediateDeadlinePieces: Int = 2,
  val nearDeadlinePieces: Int = 3,
  val nearDeadlineMs: Int = 500,
  val deadlineStepMs: Int = 400,
  val evictTricklingPeers: Boolean = false,
  val seekDebounceMs: Long = 200,
  val readTimeoutMs: Long = 20_000,
  val metadataTimeoutMs: Long = 90_000,
  val emptySwarmTimeoutMs: Long = 45_000,
  val dhtWarmupGraceMs: Long = 60_000,
  val noProgressTimeoutMs: Long = 60_000,
  val selectionNoProgressTimeoutMs: Long = 30_000,
  val prefetchTimeoutMs: Long = 120_000,
  val selectionDeadlineMs: Long = 120_000,
  /** Має бути коротшим за [prefetchTimeoutMs]. */
  val candidateProbeTimeoutMs: Long = 45_000,
  val packPieceHoldMs: Long = 1_800_000,
  /** Має бути коротшим за [prefetchTimeoutMs]. */
  val manualProbeTimeoutMs: Long = 90_000,
  val recheckStallMs: Long = 30_000,
  val decisionTimeoutMs: Long = 15_000,
  val deadReopenPauseMinMs: Long = 2_000,
  val deadReopenPauseMaxMs: Long = 5_000,
  val freeSpaceAttemptTimeoutMs: Long = 20_000,
  val maxCandidatesTried: Int = 3,
  val sessionOpenPollIntervalMs: Long = 250,
  val playerBufferAheadBytes: Long = 144_310_272,
  val pollTickSummaryMs: Long = 60_000,
  val partialPiecesLineMs: Long = 5_000,
  val memoryLineMs: Long = 30_000,
  val readStallThresholdMs: Long = 200,
  val readSlowThresholdMsPerSec: Long = 500,
  val diskPaceBytesPerSec: Int = 12 * 1024 * 1024,
  /** T_L — буфер плеєра в режимі пам'яті (мс); null — не задано. */
  val memoryPlayerBufferMs: Long? = null,
  val memoryQueueMs: Long = 0,
  val memoryHeadroomBytes: Long = 0,
  val preparationShrinkTimeoutMs: Long = 10_000,
  /** T_near (мс), додатне. */
  val nearWindowMs: Long = 8_000,
  val memoryHeadroomRule: Boolean = false,
  val memoryReserveExtraBytes: Long = 0,
  val uploadsNothing: Boolean = false,
  val stopPointWithoutFill: Boolean = false,
  val memoryCacheShare: Boolean = false,
  val memoryCacheShareCapBytes: Long = 920L * 1024 * 1024,
  val memoryAvailableFloorBytes: Long = 770L * 1024 * 1024,
  val memorySwapLowPercent: Int = 10,
  val memoryEvictionPsiMs: Long = 100,
  val memoryEvictionRefaultPages: Long = 4096,
  val resumeReadLines: Boolean = false,
  val pieceRepeatLines: Boolean = false,
  val poolCounterLines: Boolean = false,
  val segmentedStorage: Boolean = false,
  // The stream session's own settings (TorrentSession reads them from its config).
  /** Bytes kept behind the read point before they may be released. */
  val behindBytes: Long = 16L * 1024 * 1024,
  /** How long the session waits for its first readable bytes, and the grace after it (ms). */
  val readyTimeoutMs: Long = 30_000,
  val readyGraceMs: Long = 5_000,
  /** A piece deadline's grace before it counts as missed (ms). */
  val deadlineGraceMs: Long = 2_000,
  /** The read window's size when no request tracker gives one. */
  val defaultWindowBytes: Long = 32L * 1024 * 1024,
  /** How long a transfer offer from a session's download queue waits to be accepted (ms). */
  val downloadQueueLimit: Long = 30_000,
  val disableReadAhead: Boolean = false,
  /** Pieces given head and tail prefetch deadlines when the file opens. */
  val headPrefetch: Int = 4,
  val tailPrefetch: Int = 2,
  /** Pieces requested ahead of a seek target. */
  val readAheadPieces: Int = 8,
  /** An unconfirmed file-priority answer is accepted instead of failing the start. */
  val lenientAck: Boolean = false,
  /** Whether the memory pool gets the session's pressure hook. */
  val memoryHooks: Boolean = false,
  /** The window in which reads of two files count as overlapping (ms). */
  val overlapWindowMs: Long = 10_000,
  val reannounceIntervalMs: Long = 60_000,
  /** How long a segment release waits for the engine's answer (ms). */
  val releaseTimeoutMs: Long = 10_000,
  /** Piece requests the session keeps in flight. */
  val requestQuota: Int = 16,
  val spillLogging: Boolean = false,
  val traceHeadTail: Boolean = false,
  val tracePeers: Boolean = false,
  /** Memory sessions drop the pieces outside their file once the selection is applied. */
  val trimMemoryPieces: Boolean = false,
  /** After a seek, the sought piece's blocks are requested from this block on (0: the whole piece). */
  val seekTrimFromBlock: Int = 0,
) {
  // The checks run in written order, and the first one that fails stops construction with its
  // message.
  init {
    // The comparison is strict, so equal values fail. The defaults pass because 45_000 is less
    // than 120_000.
    require(candidateProbeTimeoutMs < prefetchTimeoutMs) {
      "candidateProbeTimeoutMs ($candidateProbeTimeoutMs) обязан быть короче prefetchTimeoutMs ($prefetchTimeoutMs) — см. K1 в #86"
    }
    // With the defaults, 90_000 is less than 120_000. Raising this ceiling to 120_000 or more only
    // works if prefetchTimeoutMs is raised above it as well.
    require(manualProbeTimeoutMs < prefetchTimeoutMs) {
      "manualProbeTimeoutMs ($manualProbeTimeoutMs) обязан быть КОРОЧЕ prefetchTimeoutMs ($prefetchTimeoutMs): за этой границей «медленно» судила бы деградация, а не потолок, и ручная смена источника молча понижала бы качество. Поднять ручной потолок выше можно ТОЛЬКО подняв заодно prefetchTimeoutMs — это цепочка K1 (#86), отдельная правка, не число здесь (#155)."
    }
    // Equal values are allowed. The defaults pass because 16 MiB is no more than 64 MiB.
    require(headBudgetBytes <= maxResolvedHeadBytes) {
      "headBudgetBytes ($headBudgetBytes) не может превышать maxResolvedHeadBytes ($maxResolvedHeadBytes)"
    }
    // Null means the value is not set. Zero and negative values are rejected.
    require(memoryPlayerBufferMs == null || memoryPlayerBufferMs > 0) {
      "memoryPlayerBufferMs=$memoryPlayerBufferMs: T_L режима памяти положителен или не задан"
    }
    // Zero passes, and both defaults are zero.
    require(memoryQueueMs >= 0 && memoryHeadroomBytes >= 0) {
      "memoryQueueMs=$memoryQueueMs, memoryHeadroomBytes=$memoryHeadroomBytes: не отрицательны"
    }
    // Zero is allowed, and it is the default.
    require(memoryReserveExtraBytes >= 0) {
      "memoryReserveExtraBytes=$memoryReserveExtraBytes: не отрицательна"
    }
    // Верхня межа — щоб memoryEvictionPsiMs * 1000 не переповнив Long.
    require(memoryEvictionPsiMs in 1..Long.MAX_VALUE / 1000)
    // The params are built once and the result is thrown away, so any failure while constructing
    // PressureParams shows up here. This call must stay after the PSI range check, which keeps the
    // multiplication from overflowing.
    memoryPressureParams()
    // This check runs after the PressureParams build, so a failure there is reported first.
    require(nearWindowMs > 0) { "nearWindowMs=$nearWindowMs: T_near положителен" }
  }

  // Each call builds a new PressureParams from the current fields, passing them by position, so
  // their order must match its constructor. The default 100 ms becomes 100_000.
  fun memoryPressureParams(): PressureParams =
    PressureParams(
      memoryCacheShare,
      memoryCacheShareCapBytes,
      memoryHeadroomBytes,
      memoryAvailableFloorBytes,
      memoryEvictionPsiMs * 1000,
      memoryEvictionRefaultPages,
      memorySwapLowPercent,
    )
}

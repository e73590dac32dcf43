/*
 * Turns a memory policy, bitrate, piece size and queue sizes into a Budget of byte limits. With a
 * known bitrate, plan simply calls planFor. Without one, it plans every memory tier, keeps the
 * tier with the smallest total memory, and widens it with the largest minimum, near window and
 * player buffer across tiers. bytesPerSecond converts a byte count over milliseconds into a rate.
 * The object keeps no mutable state, so its calls need no order.
 */
package app.cache3

internal object CachePlanner {
    val memoryTiers = listOf(1_000_000L, 3_900_000L, 8_800_000L)
    const val MAX_CACHE_BYTES = 144_310_272L
    const val BASE_RATE_BYTES = 50_000L

    // Without a known bitrate, plans every tier and merges them conservatively.
    fun plan(
        policy: MemoryLaw,
        bitrate: Long?,
        pieceBytes: Int,
        queues: QueueSizes,
    ): Budget {
        if (bitrate != null) return planFor(policy, bitrate, pieceBytes, queues)

        val plans = memoryTiers.map { planFor(policy, it, pieceBytes, queues) }
        // The tier with the least memory supplies every sized field of the merged result.
        val worst = plans.minBy { it.memoryBytes }
        // Lowest player buffer is twice the largest tier: 8_800_000 * 2_000 / 1000 = 17_600_000.
        val floor = memoryTiers.maxOf { it * 2_000L / 1000L }
        val hardMinimum = plans.maxOf { it.minimumBytes }
        // Two segments per track, with tracks clamped to 0..32; 4 tracks of 100_000 bytes give
        // 800_000.
        val queueSlack = queues.segmentBytes * 2L * queues.tracks.coerceIn(0, 32)
        val player = plans.maxOf { it.playerBufferBytes }
        // The floor is applied last, so it beats the memory-derived cap.
        val playerBufferBytes =
            maxOf(
                minOf(player, worst.memoryBytes - hardMinimum - queueSlack),
                floor,
            )
        return Budget(
            worst.l0Bytes,
            worst.queueBytes,
            worst.headroomBytes,
            worst.memoryBytes,
            playerBufferBytes,
            worst.memoryBytes - playerBufferBytes - queueSlack,
            plans.maxOf { it.nearWindowBytes },
            hardMinimum,
            queueSlack,
        )
    }

    fun bytesPerSecond(
        bytes: Long,
        ms: Long,
    ): Long? =
        if (ms > 0L && bytes > 0L) bytes * 1000L / ms else null

    fun planFor(
        policy: MemoryLaw,
        bitrate: Long,
        pieceBytes: Int,
        queues: QueueSizes,
    ): Budget {
        val playerMs = requireNotNull(policy.playerBufferMs) { "T_L режима памяти не задан" }
        val queueSec = 2_000L
        val baseL0Bytes = minOf(MAX_CACHE_BYTES, BASE_RATE_BYTES * bitrate / 1000L)
        val queueBytes = policy.queueMs * bitrate / 1000L
        val cacheBytes = baseL0Bytes + queueBytes + policy.headroomBytes
        var nearWindowBytes = policy.nearWindowMs * bitrate / 1000L
        val piece = pieceBytes.toLong()
        // The near window is at least two pieces, then the policy caps it, so the cap wins.
        if (nearWindowBytes < piece * 2L) nearWindowBytes = piece * 2L
        val nearWindowCapBytes = policy.nearWindowCapBytes
        if (nearWindowBytes > nearWindowCapBytes) nearWindowBytes = nearWindowCapBytes
        val cursorBytes = (nearWindowBytes + piece - 1) / piece
        val cursorMargin = maxOf(2, ((bitrate * 2L + piece - 1) / piece).toInt()) + 1L
        val headSlackBytes = queues.segmentBytes * 2L * queues.tracks.coerceIn(0, 32)
        val minimumBytes = (cursorBytes + cursorMargin) * piece
        val maxFloor = queueSec * bitrate / 1000L
        // The last bound wins: baseL0Bytes caps even the two-second floor.
        val playerBufferBytes =
            minOf(
                maxOf(
                    minOf(playerMs * bitrate / 1000L, cacheBytes - minimumBytes - headSlackBytes),
                    maxFloor,
                ),
                baseL0Bytes,
            )
        return Budget(
            baseL0Bytes, queueBytes, policy.headroomBytes, cacheBytes, playerBufferBytes,
            cacheBytes - playerBufferBytes - headSlackBytes,
            nearWindowBytes,
            minimumBytes,
            headSlackBytes,
        )
    }

}

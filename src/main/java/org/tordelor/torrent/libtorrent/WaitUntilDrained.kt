/*
 * Polls a PhaseRunner snapshot until more than COUNT bytes are written and the write queue is
 * empty, then returns true. It never returns false, and only coroutine cancellation, surfacing
 * from delay, ends it otherwise.
 */
package org.tordelor.torrent.libtorrent

import kotlin.Function0
import kotlinx.coroutines.delay

// Ждёт, пока записанных байт станет больше порога при пустой очереди записи;
// между проверками вызывает block и спит SAC мс.
internal suspend fun waitUntilDrained(
    ownerAmount: PhaseRunner,
    COUNT: Long,
    block: Function0<Any?>,
    SAC: Long,
): Boolean {
    while (true) {
        val owner = ownerAmount.snapshot
        if (owner != null) {
            // Слот QueuedWriteBytes.
            val queued = (owner.values as LongArray)[0]
            // Long.MIN_VALUE in the queued slot counts as empty, just like 0, and a null snapshot
            // simply waits another round.
            if (owner.bytesWritten > COUNT && (queued == Long.MIN_VALUE || queued == 0L)) return true
        }
        block.invoke()
        delay(SAC)
    }
}

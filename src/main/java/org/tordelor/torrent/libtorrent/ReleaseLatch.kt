/*
 * Bundles a capacity, an owner and two callbacks with a lock, its condition, an atomic pending
 * counter and a concurrent key set so that waiters can be woken.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ReleaseLatch(val capacity: Long, val owner: TorrentFunctionRef, val leftHandle: SessionCallback, val rightHandle: SessionCallback) {
    var finished = false
    var shutdown = false
    val lock = ReentrantLock()
    val lockCondition = lock.newCondition()
    val pendingCount = AtomicInteger(0)
    val keys = ConcurrentHashMap.newKeySet<Any>()

    /**
     * Reads the atomic counter without taking the lock.
     */
    val hasPending: Boolean get() = pendingCount.get() > 0
    /**
     * Reads finished while holding the lock.
     */
    val isFinished: Boolean get() = lock.withLock { finished }

    fun wakeWaiters() {
        // signalAll is called with the lock held, which the condition requires.
        lock.withLock { lockCondition.signalAll() }
    }

    /** Marks the latch finished under the lock and wakes every waiter; later calls change nothing. */
    fun close() {
        lock.withLock {
            finished = true
            lockCondition.signalAll()
        }
    }

    /** True until [close] has run. */
    fun isOpen(): Boolean = !isFinished

    /** True once [close] has run; the callers' other names for it follow. */
    fun isClosed(): Boolean = isFinished

    fun isLocked(): Boolean = isFinished

    fun isBlocked(): Boolean = isFinished

    fun isHeld(): Boolean = isFinished

    fun isReleased(): Boolean = isFinished
}

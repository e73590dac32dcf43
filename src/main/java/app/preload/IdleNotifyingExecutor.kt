/*
 * Runs commands one at a time on a single named thread and counts how many have been submitted but
 * not finished. Commands go to TaskRunnable along with this executor. onIdle fires at most once,
 * and only after closing is set and the count is zero.
 */
package app.preload

import app.background.NamedThreadFactory
import app.tasks.TaskRunnable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class IdleNotifyingExecutor(
    val onIdle: BoundClient,
) : Executor {

    val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(1))
    val pendingCount = AtomicInteger(0)
    val closing = AtomicBoolean(false)
    val idleNotified = AtomicBoolean(false)

    fun notifyIfIdle() {
        // The compareAndSet lets just one caller fire onIdle, even when several threads see the
        // idle state at once.
        if (closing.get() && pendingCount.get() == 0 && idleNotified.compareAndSet(false, true)) {
            onIdle()
        }
    }

    override fun execute(command: Runnable) {
        // The count goes up before submission, so a rejected command can be undone before the
        // exception is rethrown.
        pendingCount.incrementAndGet()
        try {
            executor.execute(TaskRunnable(command, 27, this))
        } catch (e: RuntimeException) {
            pendingCount.decrementAndGet()
            notifyIfIdle()
            throw e
        }
    }
}

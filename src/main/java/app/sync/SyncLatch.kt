/*
 * A latch a stream session waits on (ready, close); once closed it stays closed.
 */
package app.sync

interface SyncLatch {
    fun isClosed(): Boolean
}

/*
 * A flush requested for a handle and not done yet: GenericHolder queues one per handle with its
 * waiter, and marks the waiters done when the flushes of that handle are cancelled.
 */
package org.tordelor.torrent.libtorrent

class PendingFlush(val handle: Any?, val waiter: Any?)

/*
 * Records which session manager each torrent state was registered under, and adds itself as a
 * listener of that state. Closing happens only once: the closing flag blocks new registrations at
 * once. Under the registry lock, the first close then unhooks from each state and releases every
 * state left without listeners when the registry's tryRetain agrees.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.SessionManager
import java.util.LinkedHashMap

/**
 * Ties managers to torrent states. On [close] it detaches from every state it registered with and
 * releases each state that has no listeners left, when the registry agrees.
 */
internal class ManagerRegistration(
    val registry: TicketCache,
    val tag: Any,
) : AutoCloseable {
    val managers = LinkedHashMap<TorrentState2, SessionManager>()
    var closed = false

    /** Set at the start of [close], before the registry lock is taken. */
    @Volatile var closing = false

    fun register(state: TorrentState2, manager: SessionManager) {
        // Registering after close has started throws IllegalStateException.
        synchronized(registry.lock) {
            check(!closing)
            managers[state] = manager
            state.listeners.add(this)
        }
    }

    override fun close() {
        closing = true
        synchronized(registry.lock) {
            // Repeated or concurrent closes return here, so each state is processed only once.
            if (closed) return
            closed = true
            for ((state, manager) in managers) {
                state.listeners.removeAll { it.closed }
                if (state.listeners.isEmpty() && registry.tryRetain(state, manager)) registry.release(state)
            }
            managers.clear()
        }
    }
}

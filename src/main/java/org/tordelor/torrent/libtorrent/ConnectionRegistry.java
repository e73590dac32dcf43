/*
 * Registry owned by a ReceiverInvoker that reports to a SessionCallback and keeps two key sets,
 * active and pending, both empty at construction.
 */
package org.tordelor.torrent.libtorrent;

import java.util.HashSet;

public final class ConnectionRegistry {
    public static final ConnectionRegistryCompanion Companion = new ConnectionRegistryCompanion();
    /**
     * Volatile so a closed flag written on one thread is seen by reads on other threads without
     * locking.
     */
    public volatile boolean closed;
    public final ReceiverInvoker owner;
    public final SessionCallback listener;
    public final HashSet activeKeys;
    public final HashSet pendingKeys;

    public ConnectionRegistry(ReceiverInvoker receiverInvoker, SessionCallback sessionCallback) {
        this.owner = receiverInvoker;
        this.listener = sessionCallback;
        this.activeKeys = new HashSet();
        this.pendingKeys = new HashSet();
    }
}

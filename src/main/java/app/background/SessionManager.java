/*
 * Owns a libtorrent session and routes alerts to listeners that are registered by alert type
 * number. addListener chains any extra listeners for a type, and dispatchAlert calls whatever is
 * stored in that type's slot. findTorrent and removeTorrent do nothing when no session is set.
 * finalize shuts the session down under the lock, waits for the alert thread, resets the shared
 * statistics and then frees the native session.
 */
package app.background;

import org.libtorrent4j.alerts.Alert;
import org.libtorrent4j.swig.libtorrent;

import app.io.AlertListenerChain;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import org.libtorrent4j.swig.session;
import org.libtorrent4j.swig.sha1_hash;
import org.libtorrent4j.swig.torrent_handle;

public final class SessionManager {

    public final ReentrantLock lock = new ReentrantLock();

    /**
     * Volatile, so the null checks made outside the lock see finalize clear it.
     */
    public volatile session session2;

    public final AlertListener[] listeners;

    public final PollTickTracker stats;

    public Thread alertThread;

    public final HashMap torrents;

    public long lastStatsTime;

    public SessionManager() {
        // One slot per alert type number plus one, so indexes 0 through AlertTypes.COUNT are
        // valid.
        this.listeners = new AlertListener[libtorrent.getNum_alert_types() + 1];
        this.stats = new PollTickTracker(0);
        this.torrents = new HashMap();
        resetStats();
    }

    public static void dispatchAlert(SessionManager sm, Alert alert, int type) {
        AlertListener listener = sm.listeners[type];
        if (listener == null) return;
        // Any Throwable from a listener is logged with its class and the alert type and then
        // dropped, so it never reaches the caller.
        try {
            listener.onAlert(alert);
        } catch (Throwable e) {
            String msg = "alert listener "
                + listener.getClass().getName()
                + " threw "
                + e.getClass().getName()
                + " handling "
                + alert.type()
                + ": "
                + e.getMessage();
            TorrentLog.LOG.log(Level.WARNING, msg, e);
        }
    }

    public final TorrentHandle findTorrent(InfoHash infoHash) {
        if (session2 == null) return null;
        torrent_handle th = session2.find_torrent((sha1_hash) infoHash.h);
        if (th != null && th.is_valid()) {
            return new TorrentHandle(th);
        } else {
            return null;
        }
    }

    public final synchronized void addListener(int alertClass, AlertListener listener) {
        AlertListener existing = listeners[alertClass];
        if (existing == null) {
            listeners[alertClass] = listener;
        } else {
            // A second listener for a type wraps the existing one in a chain, and a third wraps
            // that chain again, so listeners nest in the order they were added.
            listeners[alertClass] = new AlertListenerChain(existing, 2, listener);
        }
    }

    public final void removeTorrent(TorrentHandle th) {
        if (session2 == null || !th.isValid()) return;
        session2.remove_torrent((torrent_handle) th.h);
    }

    public final void resetStats() {
        // Expects stats.data to hold a HeldBytes array of at least six entries, and zeroes each
        // one in place.
        for (int i = 0; i < 6; i++) {
            HeldBytes entry = ((HeldBytes[]) stats.data)[i];
            entry.total = 0L;
            entry.pinned = 0L;
        }
        stats.lastTime = 0L;
        torrents.clear();
        alertThread = null;
    }

    @Override
    public final void finalize() throws Throwable {
        if (session2 != null) {
            lock.lock();
            try {
                // Checked again under the lock, since another thread may have torn the session
                // down between the first check and the lock.
                if (session2 != null) {
                    session session = session2;
                    // Cleared before teardown, so findTorrent and removeTorrent find no session
                    // while it is being deleted.
                    session2 = null;
                    session.post_session_stats();
                    try {
                        // Pauses 750 ms after posting the stats, before waiting on the alert
                        // thread; an interrupt only ends the pause early.
                        Thread.sleep(750);
                    } catch (InterruptedException e) {
                    }
                    Thread thread = alertThread;
                    if (thread != null) {
                        try {
                            // Join failures are ignored, so the session is still reset and
                            // deleted.
                            thread.join();
                        } catch (Throwable t) {
                        }
                    }
                    resetStats();
                    session.delete();
                }
            } finally {
                lock.unlock();
            }
        }
        super.finalize();
    }
}

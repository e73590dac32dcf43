/*
 * Bundles the ReaderContext passed in with a GenericHolder built with the argument 21 and a new
 * TorrentState. Each context gets its own holder and state.
 */
package org.tordelor.torrent.libtorrent;

import app.holder.GenericHolder;
import app.storage2.ReaderContext;

public final class SessionContext {
    public final ReaderContext bus;

    public final GenericHolder pool;

    public final TorrentState stats;

    /** Counts the opens and downloads run under this context (OpenTorrentCoroutine). */
    public final WorkScope scope = new WorkScope();

    public SessionContext(ReaderContext readerContext) {
        this.bus = readerContext;
        this.pool = new GenericHolder(21, new java.util.HashSet<Object>());
        this.stats = new TorrentState();
    }

    public final ReaderContext getBus() {
        return this.bus;
    }
}

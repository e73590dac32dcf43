/*
 * Typed wrapper for one tracker entry, as built by TorrentHandle.trackers2.
 */
package app.background;

import app.io.SwigWrapper;

final public class AnnounceEntry extends SwigWrapper {

    public AnnounceEntry(Object o) {
        super(o);
    }
}

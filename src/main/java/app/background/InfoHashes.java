/*
 * Typed wrapper for a torrent's info hashes, as returned by MagnetLink.getInfoHashes.
 */
package app.background;

import app.io.SwigWrapper;

final public class InfoHashes extends SwigWrapper {

    public InfoHashes(Object o) {
        super(o);
    }
}

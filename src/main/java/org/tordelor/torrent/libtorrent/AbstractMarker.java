/*
 * Abstract class with no members besides its static Companion.
 */
package org.tordelor.torrent.libtorrent;

public abstract class AbstractMarker {
    public static final AbstractMarkerCompanion Companion = new AbstractMarkerCompanion();
}

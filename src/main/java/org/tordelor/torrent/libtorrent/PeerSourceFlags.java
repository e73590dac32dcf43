/*
 * Abstract holder whose only member is a shared ReservedMarkerB instance named Companion.
 */
package org.tordelor.torrent.libtorrent;

public abstract class PeerSourceFlags {
    public static final ReservedMarkerB Companion = new ReservedMarkerB();
}

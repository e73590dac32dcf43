/*
 * Abstract holder whose only member is a shared ReservedMarkerB instance named Companion.
 */
package org.tordelor.torrent.libtorrent;

public abstract class PeerSourceFlags {
    public static final ReservedMarkerB Companion = new ReservedMarkerB();
    // libtorrent's peer_info source bits, as PeerStat.source carries them
    public static final int TRACKER = 1;
    public static final int DHT = 2;
    public static final int PEX = 4;
    public static final int LSD = 8;
    public static final int RESUME = 16;
    public static final int INCOMING = 32;
}

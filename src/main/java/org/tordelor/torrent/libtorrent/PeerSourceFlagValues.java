/*
 * Integer values of libtorrent4j's peer_info source flags, read once at class initialization, so
 * callers can test a peer's source with plain int masks.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.swig.peer_info;

public abstract class PeerSourceFlagValues {
    public static final int tracker = peer_info.tracker.to_int();
    public static final int dht = peer_info.dht.to_int();
    public static final int pex = peer_info.pex.to_int();
    public static final int lsd = peer_info.lsd.to_int();
    public static final int resumeData = peer_info.resume_data.to_int();
    public static final int incoming = peer_info.incoming.to_int();
}

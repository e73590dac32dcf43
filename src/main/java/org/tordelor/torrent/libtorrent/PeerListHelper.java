/*
 * Empty final class with no members and no state.
 */
package org.tordelor.torrent.libtorrent;

public final class PeerListHelper {}

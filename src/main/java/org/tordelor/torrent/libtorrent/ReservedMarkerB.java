/*
 * The empty companion instance PeerSourceFlags keeps as Companion; the flag values themselves are
 * static fields of PeerSourceFlags.
 */
package org.tordelor.torrent.libtorrent;

public final class ReservedMarkerB {}

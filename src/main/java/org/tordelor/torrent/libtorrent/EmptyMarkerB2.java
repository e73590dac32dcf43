/*
 * An empty interface that declares no methods, so it can serve only as a type marker.
 */
package org.tordelor.torrent.libtorrent;

public interface EmptyMarkerB2 {}

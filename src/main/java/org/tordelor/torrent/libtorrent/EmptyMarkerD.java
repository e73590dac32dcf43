/*
 * An empty final class with no fields or methods; only its type identity can be used.
 */
package org.tordelor.torrent.libtorrent;

public final class EmptyMarkerD {}

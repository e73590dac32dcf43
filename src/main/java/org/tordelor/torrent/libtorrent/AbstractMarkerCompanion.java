/*
 * Empty class serving as AbstractMarker's static Companion instance.
 */
package org.tordelor.torrent.libtorrent;

public final class AbstractMarkerCompanion {}

/*
 * Empty final class with no state or behavior of its own.
 */
package org.tordelor.torrent.libtorrent;

public final class EmptyHolder {}

/*
 * Empty final class with no fields, methods or state.
 */
package org.tordelor.torrent.libtorrent;

public final class ListenerHelper {}

/*
 * Empty final class, holding nothing and doing nothing.
 */
package org.tordelor.torrent.libtorrent;

public final class AlertHelper {}

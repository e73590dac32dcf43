/*
 * Empty final class with no fields or methods.
 */
package org.tordelor.torrent.libtorrent;

public final class StartupSequence {
}

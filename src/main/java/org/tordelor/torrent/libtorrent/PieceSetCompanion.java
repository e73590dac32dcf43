/*
 * Empty class with no members; PieceSetTracker keeps one instance of it as its static Companion.
 */
package org.tordelor.torrent.libtorrent;

public final class PieceSetCompanion {
}

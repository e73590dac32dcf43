/*
 * Declares an empty type, held by PieceBitfield as its Companion.
 */
package org.tordelor.torrent.libtorrent;

public final class BitfieldCompanion {
}

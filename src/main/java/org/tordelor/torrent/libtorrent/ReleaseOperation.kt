/*
 * A cache release in flight in a TorrentSession (field activeRelease); while one is set,
 * readPieceGuarded reads under the state lock. No use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class ReleaseOperation

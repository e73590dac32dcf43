/*
 * A rule of PeerDiagnostics, chosen by kind.
 */
package org.tordelor.torrent.libtorrent

class PeerRule(val kind: Int)

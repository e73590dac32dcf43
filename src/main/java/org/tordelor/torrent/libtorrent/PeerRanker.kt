/*
 * Ranks peers of a session, when one is given.
 */
package org.tordelor.torrent.libtorrent

class PeerRanker

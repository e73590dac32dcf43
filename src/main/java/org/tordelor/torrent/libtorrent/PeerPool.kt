/*
 * The pool of peers of a session.
 */
package org.tordelor.torrent.libtorrent

class PeerPool

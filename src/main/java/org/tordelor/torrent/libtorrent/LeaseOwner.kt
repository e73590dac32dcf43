/*
 * The owner of a piece lease; its pool is the PiecePool the lease is released to.
 */
package org.tordelor.torrent.libtorrent

class LeaseOwner(val pool: Any)

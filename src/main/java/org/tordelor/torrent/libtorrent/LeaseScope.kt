/*
 * The scope of a lease; its registry is the LeaseRegistry the lease is released to.
 */
package org.tordelor.torrent.libtorrent

class LeaseScope(val registry: Any)

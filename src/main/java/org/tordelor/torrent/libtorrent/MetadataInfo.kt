/*
 * The metadata of a torrent once fetched.
 */
package org.tordelor.torrent.libtorrent

class MetadataInfo

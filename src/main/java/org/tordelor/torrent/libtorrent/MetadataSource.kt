/*
 * Where a session's metadata comes from, when known.
 */
package org.tordelor.torrent.libtorrent

class MetadataSource

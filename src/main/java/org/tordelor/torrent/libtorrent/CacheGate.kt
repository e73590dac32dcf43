/*
 * Stands for the gate that admits a session into the piece cache. TorrentSession holds it only as a field type (a constructor field of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class CacheGate

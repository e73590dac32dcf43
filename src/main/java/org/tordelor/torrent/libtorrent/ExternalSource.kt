/*
 * Stands for an outside data source that overrides the torrent. TorrentSession holds it only as a field type (the overrideSource constructor field of TorrentSession, which is only checked for null); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class ExternalSource

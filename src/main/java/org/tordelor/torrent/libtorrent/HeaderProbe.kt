/*
 * Probes the container header of the streamed file; TorrentSession keeps one as `headerProbe`.
 */
package org.tordelor.torrent.libtorrent

class HeaderProbe

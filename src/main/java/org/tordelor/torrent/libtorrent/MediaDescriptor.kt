/*
 * Describes the media a session streams; TorrentSession reads its media (source id and the close
 * job's input).
 */
package org.tordelor.torrent.libtorrent

class MediaDescriptor(val media: Any?)

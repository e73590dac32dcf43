/*
 * Resumes a stream by handing the request and prefetch state to resumeStream.
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.TorrentStreamRequest

internal suspend fun TorrentSession.resumeTorrent(infoHash: TorrentStreamRequest, segment: SegmentReleaseCell): Any? =
    this.resumeStream(infoHash, segment)

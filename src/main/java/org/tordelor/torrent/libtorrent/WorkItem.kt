package org.tordelor.torrent.libtorrent

import app.anime.TorrentMetadataDescriptor

/**
 * Pairs a torrent metadata descriptor with the work context it belongs to.
 */
internal class WorkItem(val storage: TorrentMetadataDescriptor, val work: SessionContext)

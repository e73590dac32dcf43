/*
 * Bundles an optional bitrate with queue sizes as one value.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.QueueSizes

data class LawInput(
    val bitrate: Long?,
    val queues: QueueSizes,
)

/*
 * The stored status of a download task as DownloadCompletionWaiter loads it: its state word, "done"
 * once every piece was downloaded.
 */
package org.tordelor.torrent.libtorrent

data class TaskStatus(val state: String)

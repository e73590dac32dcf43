/*
 * One asked-for resume save: the receipt of the directory it is written for, why it was asked
 * (shown in the log line), the pieces that must be in the saved data for it to count (null for
 * none), and the native call that starts it. result completes with true once the bytes are on
 * disk and with false when the save failed, was refused or its torrent went away.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.ReaderContext
import kotlinx.coroutines.CompletableDeferred

class ResumeRequest(
    val receipt: ReaderContext,
    val reason: String,
    val pieces: IntRange?,
    val action: () -> Unit,
) {
    val result = CompletableDeferred<Boolean>()
}

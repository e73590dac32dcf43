/*
 * What DownloadCallbacks tags and draws for: a download's row that shows a bar along its bottom
 * edge while showProgress is true. Kind 0 of DownloadCallbacks puts the host in the row's semantics
 * under DownloadHostKey, so the row can be found by its host; the other kind draws the bar, and
 * reads showProgress as Compose state, so setting it redraws the row.
 */
package app.downloads

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsPropertyKey

class DownloadCallbackHost(showProgress: Boolean = false) {
    var showProgress by mutableStateOf(showProgress)
}

/** The semantics key a row's DownloadCallbackHost is stored under. */
val DownloadHostKey = SemanticsPropertyKey<DownloadCallbackHost>("DownloadHost")

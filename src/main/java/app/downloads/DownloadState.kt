/*
 * What the Downloads tab shows, held by DownloadViewModel.stateFlow: the registry's entries, the
 * entry selected for a confirmation, a download chosen for playing (pendingSelection), the id
 * being deleted, the id whose deletion failed, and whether background downloading is switched on
 * in the settings (null until the setting has been read). DownloadStateUpdater writes the entries
 * and the setting; the tab's stop and delete write the rest.
 */
package app.downloads

import app.download.DownloadEntry

data class DownloadState(
    val items: List<DownloadEntry>,
    val selected: DownloadEntry?,
    val pendingSelection: SelectedDownload?,
    val deleting: String?,
    val deleteFailedId: String?,
    val settingEnabled: Boolean? = null,
)

/** A downloaded title chosen from the list: its entry id, info hash and title. */
data class SelectedDownload(val id: String, val infoHash: String, val title: String)

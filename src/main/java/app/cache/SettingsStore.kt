/*
 * The two download settings as flows, read from the preferences DataStore through
 * PendingInstallRepository: whether a torrent may go on downloading in the background, and whether
 * it may do so on a metered (mobile) network. DownloadViewModel shows the first on the Downloads
 * tab; BackgroundDownloader refuses a start unless it is on and the network suits the second.
 */
package app.cache

import app.settings.PendingInstallRepository
import app.settings.SettingsDataFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class SettingsStore(repository: PendingInstallRepository) {
    /** Off until the person switches it on (SwitchingCollector mode 4 reads a missing key as false). */
    val backgroundDownloadEnabled: Flow<Boolean> =
        SettingsDataFlow(4, repository.budget).map { it as Boolean }.distinctUntilChanged()

    /** The "allow cellular downloads" setting (SwitchingCollector mode 1). */
    val allowMeteredDownload: Flow<Boolean> =
        SettingsDataFlow(1, repository.budget).map { it as Boolean }.distinctUntilChanged()
}

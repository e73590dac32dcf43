/*
 * One reading of the user preferences DataStore, as SwitchingCollector (kind 0) maps it: playback
 * and download toggles, the torrent cache budget, storage place, priority and patience, and the
 * update state that UpdateChecker reads before a check and writes after an accepted manifest.
 * Missing values are null (or the defaults SwitchingCollector gives).
 */
package app.settings

import app.anime.CacheBudget
import app.anime.PlaybackPriority
import java.time.Instant

data class SettingsEntry(
    val autoplayNextEnabled: Boolean,
    val allowCellularDownloads: Boolean,
    val cacheBudget: CacheBudget,
    val backgroundDownloadEnabled: Boolean?,
    val pagePreparationEnabled: Boolean?,
    val nextEpisodePreparationEnabled: Boolean?,
    val torrentStorageMode: TorrentStorageMode?,
    val playbackPriority: PlaybackPriority?,
    val slowLoadPatience: SlowLoadPatience?,
    val mobileNetworkMode: MobileNetworkMode?,
    val lastUpdateCheckAtMs: Long?,
    val lastUpdateTargetVersionCode: Int?,
    val lastAcceptedPublishedAt: Instant?,
    val dismissedUpdateVersionCode: Int?,
    val backupManifestUrls: List<String>,
    val pendingInstallPermissionVersionCode: Int?,
    val pendingInstallPermissionAtMs: Long?,
)

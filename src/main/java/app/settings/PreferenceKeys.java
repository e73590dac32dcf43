/*
 * Declares the DataStore preference keys shared by the settings code, each identified by the name
 * string it is stored under. StateFilter variant 0 removes the two pending-install-permission
 * keys. PreferenceWriter sets the four boolean toggles for autoplay, background download, page
 * preparation and next-episode preparation.
 */
package app.settings;

import androidx.datastore.preferences.core.Preferences;

public abstract class PreferenceKeys {

    /**
     * Stored values are matched by these name strings, so changing a string leaves data saved
     * under the old name unread.
     */
    public static final Preferences.Key<Boolean> autoplayNextEnabled = new Preferences.Key<>("autoplay_next_enabled");

    public static final Preferences.Key<Boolean> allowCellularDownloads = new Preferences.Key<>("allow_cellular_downloads");

    public static final Preferences.Key<Long> cacheBudgetBytes = new Preferences.Key<>("cache_budget_bytes");

    /**
     * Written by PreferenceWriter variant 1.
     */
    public static final Preferences.Key<Boolean> backgroundDownloadEnabled = new Preferences.Key<>("background_download_enabled");

    public static final Preferences.Key<Boolean> pagePreparationEnabled = new Preferences.Key<>("page_preparation_enabled");

    public static final Preferences.Key<Boolean> nextEpisodePreparationEnabled = new Preferences.Key<>("next_episode_preparation_enabled");

    public static final Preferences.Key<String> torrentStorageMode = new Preferences.Key<>("torrent_storage_mode");

    public static final Preferences.Key<String> playbackPriority = new Preferences.Key<>("playback_priority");

    public static final Preferences.Key<String> slowLoadPatience = new Preferences.Key<>("slow_load_patience");

    public static final Preferences.Key<String> mobileNetworkMode = new Preferences.Key<>("mobile_network_mode");

    public static final Preferences.Key<Long> lastUpdateCheckAtMs = new Preferences.Key<>("last_update_check_at_ms");

    public static final Preferences.Key<Integer> lastUpdateTargetVersionCode = new Preferences.Key<>("last_update_target_version_code");

    public static final Preferences.Key<String> lastAcceptedPublishedAt = new Preferences.Key<>("last_accepted_published_at");

    public static final Preferences.Key<Integer> dismissedUpdateVersionCode = new Preferences.Key<>("dismissed_update_version_code");

    public static final Preferences.Key<String> backupManifestUrls = new Preferences.Key<>("backup_manifest_urls");

    /**
     * Removed together with pendingInstallPermissionAtMs by StateFilter variant 0.
     */
    public static final Preferences.Key<Integer> pendingInstallPermissionVersionCode = new Preferences.Key<>("pending_install_permission_version_code");

    public static final Preferences.Key<Long> pendingInstallPermissionAtMs = new Preferences.Key<>("pending_install_permission_at_ms");

    /**
     * Written by SuspendTask: kind 1 stores an id (-1 for none), kind 2 an index.
     */
    public static final Preferences.Key<Long> idKey = new Preferences.Key<>("id_key");

    public static final Preferences.Key<Integer> indexKey = new Preferences.Key<>("index_key");
}

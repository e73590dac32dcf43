/*
 * Where the torrent cache is kept: the app's internal storage or external (removable) storage.
 * Stored by name under PreferenceKeys.torrentStorageMode.
 */
package app.settings

enum class TorrentStorageMode {
    INTERNAL,
    EXTERNAL,
}

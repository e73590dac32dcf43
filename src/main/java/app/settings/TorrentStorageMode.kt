/*
 * Where the torrent cache keeps the pieces it plays: on disk in the cache folder, or in memory.
 * Stored by name under PreferenceKeys.torrentStorageMode; CacheModeResolver reads it as the user's
 * CacheModePreference and turns it into the PlaybackSession mode the engine uses.
 */
package app.settings

enum class TorrentStorageMode {
    Disk,
    Memory,
}

/** CacheModeResolver names the stored storage choice CacheModePreference. */
typealias CacheModePreference = TorrentStorageMode

/*
 * Turns the cache-mode setting into a PlaybackSession kind. An explicit preference maps directly
 * to Disk or Memory. A null preference falls back to the build default string, where only the
 * exact value "memory" selects Memory.
 */
package app.tvdetails

import app.settings.CacheModePreference
import app.torrent2.PlaybackSession

internal object CacheModeResolver {
    @JvmStatic
    fun parseCacheMode(preference: CacheModePreference?, buildDefault: String): PlaybackSession {
        return when (preference) {
            CacheModePreference.Disk -> PlaybackSession.Disk
            CacheModePreference.Memory -> PlaybackSession.Memory
            null -> if (buildDefault == "memory") PlaybackSession.Memory else PlaybackSession.Disk
        }
    }

    @JvmStatic
    fun resolveCacheMode(
        preference: CacheModePreference?,
        buildDefault: String,
        nativePlayback: Boolean
    ): PlaybackSession {
        val parseCacheMode = parseCacheMode(preference, buildDefault)
        // Memory survives only with native playback; in every other case the result is Disk. For
        // example, Memory with nativePlayback false gives Disk, while a null preference with build
        // default "memory" and nativePlayback true gives Memory.
        return if (parseCacheMode == PlaybackSession.Memory && nativePlayback) parseCacheMode else PlaybackSession.Disk
    }
}

/*
 * How long playback waits on a slow source before giving up; null minutes means no limit
 * (formatPatience in CacheSettingsKt shows it). Stored by name under PreferenceKeys.slowLoadPatience.
 */
package app.settings

enum class SlowLoadPatience(val minutes: Int?) {
    Min1(1),
    Min3(3),
    Min5(5),
    Min10(10),
    Unlimited(null),
}

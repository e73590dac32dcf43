/*
 * SpeedEstimator's debounced verdict on the download speed (SpeedReading.verdict): enough for
 * playback or not enough.
 */
package app.cache3

enum class PlaybackWatcher {
    Enough,
    NotEnough,
}

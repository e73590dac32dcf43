/*
 * How a chosen candidate's Dolby Vision video is to be played: not known yet, as Dolby Vision, or
 * through its HEVC base layer. SourceAttempt and SelectedCandidate carry it to the player.
 */
package app.preparation

enum class DolbyVisionPlayback {
    Unknown,
    DolbyVision,
    BaseLayer,
}

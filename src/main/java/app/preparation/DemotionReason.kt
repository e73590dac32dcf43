/*
 * Why a playable video track is demoted (DemotedState): an HEVC track whose declared info hints
 * at Dolby Vision the stream doesn't declare.
 */
package app.preparation

enum class DemotionReason {
    SuspectedUndeclaredDolbyVision,
}

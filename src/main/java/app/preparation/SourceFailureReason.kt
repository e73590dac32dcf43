/*
 * Why no candidate of a source could be played, as Failed carries it. The details screen shows a
 * message for TIMEOUT and TOO_SLOW and keeps UNSUPPORTED, UNSUPPORTED_AUDIO and INPUT_FAILED as
 * the source's cause.
 */
package app.preparation

enum class SourceFailureReason {
    TIMEOUT,
    TOO_SLOW,
    UNSUPPORTED,
    UNSUPPORTED_AUDIO,
    INPUT_FAILED,
}

/*
 * The state a poll of a playing stream is marked with (TimedState, Facts, PollSession): honest
 * download, settling, braked, throttled, switching source, ahead enough, or no read.
 */
package app.cache3

enum class MarkKey {
    Honest,
    Settling,
    Braked,
    Throttled,
    Switching,
    AheadEnough,
    NoRead,
}

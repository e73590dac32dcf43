package app.cache3

/**
 * A resolved payload: the pre-roll byte count and its tail.
 */
data class Resolved(
    val preRollBytes: Long,
    val tail: PollObserver,
) : PayloadReader

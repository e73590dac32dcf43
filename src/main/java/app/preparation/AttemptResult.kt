/*
 * A successful `SourceAttempt` as a `SourceResult`. The race sets `elapsedMs` after it finishes.
 */
package app.preparation

internal class AttemptResult(val attempt: SourceAttempt) : SourceResult {
    var elapsedMs: Long = 0L
}

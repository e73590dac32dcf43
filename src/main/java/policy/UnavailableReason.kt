/*
 * Why an index estimate is unavailable: the bytes it needs are not downloaded yet, or the bounded
 * search ran out of time.
 */
package policy

enum class UnavailableReason {
    BytesNotReady,
    TimedOut,
}

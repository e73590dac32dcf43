/*
 * The retry kind of a SourceExhaustion: whether the exhausted url may be tried again or not.
 */
package app.content

internal enum class RetryAction {
    Retry,
    Permanent
}

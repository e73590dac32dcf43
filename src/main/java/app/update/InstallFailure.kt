/*
 * Carries why an install failed, with an optional platform status code and message.
 */
package app.update

data class InstallFailure(
    val reason: FailureReason,
    val statusCode: Int?,
    val statusMessage: String?
) : SessionResult {
    override fun toString(): String =
        "Failed(reason=$reason, statusCode=$statusCode, statusMessage=$statusMessage)"
}

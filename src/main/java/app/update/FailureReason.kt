/*
 * Why an install ended without the new version: the session failed before or at commit, the
 * confirmation screen could not be shown, the user declined it, or the package installer refused
 * the APK (its status code and message ride along in InstallFailure).
 */
package app.update

enum class FailureReason {
    INSTALL_COMMIT_FAILED,
    CONFIRM_LAUNCH_FAILED,
    USER_ABORTED,
    INSTALL_FAILED,
}

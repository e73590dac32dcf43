/*
 * Where the one update pipeline stands (UpdateSessionManager.uiState) and what one install call
 * gave (installSession): Idle, Downloading, Verifying, Installing(sessionId), Committed(sessionId),
 * InstallSucceeded, InstallFailure; plus the refusals installSession returns before it opens a
 * session.
 */
package app.update

interface SessionResult

/** No update is being downloaded, verified or installed. */
data object Idle : SessionResult

data object Downloading : SessionResult

data object Verifying : SessionResult

/** The package installer reported the new version installed. */
data object InstallSucceeded : SessionResult

/** The app may not install packages (the "install unknown apps" permission is off). */
data object InstallPermissionMissing : SessionResult

/** Another install is being set up or still awaits its result; try again later. */
data object InstallPending : SessionResult

/**
 * The session could not be made (bad file or manifest data, or the installer refused): the same
 * InstallFailure the session records, INSTALL_COMMIT_FAILED with the message.
 */
fun InstallRefused(message: String?): SessionResult = InstallFailure(FailureReason.INSTALL_COMMIT_FAILED, null, message)

/** A committed session is waiting for the installer's answer, perhaps the user's confirmation. */
typealias AwaitingUserAction = Installing

/** installSession handed the APK to the package installer. */
typealias InstallCommitted = Committed

/** The pipeline step UpdateSessionManager holds; any but IDLE keeps stale-file cleanup away. */
enum class UpdateState { IDLE, DOWNLOADING, VERIFYING, INSTALLING }

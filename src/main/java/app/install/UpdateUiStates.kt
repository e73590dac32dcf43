/*
 * The two halves of TvUpdateUiState and what an update error offers next. AboutStatus is what the
 * About screen says about the installed version: not known yet, a newer one known from the last
 * check, up to date, Available with the manifest, or,
 * for a check asked for from the About screen, being checked or that check having failed. ConnectionState is the update dialog: idle,
 * preparing a resumed install, AvailableStatus, PermissionRequired, DownloadingStatus, installing,
 * or ErrorStatus with its BrakeAction and the InstallState a retry would start from (InstallManifest
 * to download that manifest again, RetryAction to check again for that version). UpdateInstaller
 * publishes them; the About screen draws them.
 */
package app.install

interface AboutStatus

interface ConnectionState

interface InstallState

/** No check has answered yet. */
data object AvailabilityUnknown : AboutStatus

/** The last check (kept in the preferences) found a version newer than this one. */
data object KnownNewerVersion : AboutStatus

/** The installed version is the newest the manifest offers. */
data object UpToDate : AboutStatus

/** The about command's check (UpdateInstaller.checkForUpdateNow) is under way. */
data object CheckingForUpdates : AboutStatus

/** The about command's check got no usable answer (no mirror answered or the manifest was refused). */
data object ContinueStatus : AboutStatus

/** No dialog. */
data object UpdateIdle : ConnectionState

/** A resumed install is checking the manifest again before its download starts. */
data object PreparingStatus : ConnectionState

/** The verified APK has gone to the package installer. */
data object InstallingStatus : ConnectionState

/**
 * Why an update stopped; the order is the one the error dialog picks its title and text by:
 * download, corrupted file, storage, install.
 */
enum class BrakeAction {
    NETWORK_OR_DOWNLOAD,
    CORRUPTED_FILE,
    INSUFFICIENT_STORAGE,
    INSTALL_FAILED,
}

/** Check the manifest again and go on only if it still offers [versionCode]. */
data class RetryAction(val versionCode: Int) : InstallState

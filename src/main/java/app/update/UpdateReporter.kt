/*
 * UpdateInstaller's name for the object that reports how an install ended: the package installer's
 * answers reach UpdateInstallCoordinator (through UpdateInstallResultReceiver), which settles the
 * session in UpdateSessionManager and offers the confirmation screen.
 */
package app.update

typealias UpdateReporter = updater.UpdateInstallCoordinator

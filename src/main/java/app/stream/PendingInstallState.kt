/*
 * What the preferences keep about update installs, as UpdateInstaller.beginInstall reads it from
 * PendingInstallRepository.pendingInstall: the version code the last accepted check targeted, the
 * version code of a dismissed update, and the install that was waiting for the "install unknown
 * apps" permission (its version code and since when, in epoch milliseconds).
 */
package app.stream

data class PendingInstallState(
    val latestVersionCode: Int?,
    val manifestVersionCode: Int?,
    val pendingVersionCode: Int?,
    val pendingSinceMillis: Long?,
)

/*
 * What one update check decided about a verified manifest: Available (a newer build to offer),
 * UpToDate (nothing to install, with the reason) or RejectedResult (the manifest was refused).
 * ManifestValidator returns it; UpdateChecker saves the accepted state that Available and UpToDate
 * carry.
 */
package app.manifest

interface UpdateAvailability : ManifestStateSource

/*
 * Install state carrying the release manifest that is to be installed.
 */
package app.install

import app.manifest.AndroidReleaseManifest

data class InstallManifest(val manifest: AndroidReleaseManifest) : InstallState

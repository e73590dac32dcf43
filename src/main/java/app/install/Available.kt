/*
 * About status saying the given release manifest can be installed.
 */
package app.install

import app.manifest.AndroidReleaseManifest

data class Available(val manifest: AndroidReleaseManifest) : AboutStatus

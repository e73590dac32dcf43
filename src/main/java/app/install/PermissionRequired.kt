/*
 * Connection state carrying the release manifest that needs a permission.
 */
package app.install

import app.manifest.AndroidReleaseManifest

data class PermissionRequired(val manifest: AndroidReleaseManifest) : ConnectionState

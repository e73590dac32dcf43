/*
 * Connection state for an available release, flagged when it was found automatically.
 */
package app.install

import app.manifest.AndroidReleaseManifest

data class AvailableStatus(val manifest: AndroidReleaseManifest, val isAutomatic: Boolean) : ConnectionState {
    override fun toString(): String = "Available(manifest=$manifest, isAutomatic=$isAutomatic)"
}

/*
 * Plain holder class wrapping a single Android release manifest value.
 */
package app.install

import app.manifest.AndroidReleaseManifest

class ManifestHolder(
    val manifest: AndroidReleaseManifest
)

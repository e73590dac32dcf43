/*
 * Marks a manifest as the verified outcome, compared by its manifest alone.
 */
package app.manifest

data class VerifiedManifest(
  val manifest: AndroidReleaseManifest,
) : ManifestOutcome {
  override fun toString(): String = "Verified(manifest=$manifest)"
}

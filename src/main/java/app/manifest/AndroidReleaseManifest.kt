/*
 * Plain data for an Android release manifest; generated equality and copy cover every field,
 * including the mutable changelog ArrayList.
 */
package app.manifest

import java.time.Instant

data class AndroidReleaseManifest(
  val schemaVersion: Int,
  val platform: Platform2,
  val packageName: String,
  val version: String,
  val versionCode: Int,
  val minSdk: Int,
  val publishedAt: Instant,
  val expiresAt: Instant,
  val url: String,
  val sha256: String,
  val sizeBytes: Long,
  val changelog: ArrayList<String>,
  val minSupportedVersionCode: Int?,
  val backupManifestUrls: List<String>,
)

/*
 * Kotlin receivers for JsonFieldReader's typed lookups, so ManifestVerifier can write
 * root.intOrNull("versionCode"); each returns null when the key is absent or of the wrong kind.
 */
package app.manifest

import kotlinx.serialization.json.JsonObject

internal fun JsonObject.intOrNull(key: String): Int? = JsonFieldReader.getIntOrNull(this, key)

internal fun JsonObject.stringOrNull(key: String): String? = JsonFieldReader.getStringOrNull(this, key)

@Suppress("UNCHECKED_CAST")
internal fun JsonObject.stringListOrNull(key: String): ArrayList<String>? =
    JsonFieldReader.getStringListOrNull(this, key) as ArrayList<String>?

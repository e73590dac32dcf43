/*
 * Checks a signed update envelope and turns its payload into an AndroidReleaseManifest. At the
 * first failing step it returns a RejectedOutcome with a specific RejectionReason. verify decodes
 * the outer JSON through decodeEnvelope and tries the configured Ed25519 keys against the payload
 * bytes. Only after a valid signature does it decode those same bytes as a JSON object and read
 * its fields. Keys are validated and copied once at construction.
 */
package app.manifest

import com.google.crypto.tink.subtle.Ed25519Verify
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.Clock
import java.nio.charset.CharacterCodingException
import java.security.GeneralSecurityException
import java.time.DateTimeException
import java.time.Instant
import java.util.Base64

/**
 * Envelope manifest : { payload, signature }
 *  - payload : octets du manifest JSON brut
 *  - signature : Ed25519 sur les octets du payload
 */

/**
 * Vérifie les manifests signés en Ed25519.
 * Sans clé publique, tout est rejeté (`NO_PUBLIC_KEYS`).
 */
class ManifestVerifier(
    publicKeys: List<ByteArray>,
    clock: Clock,
) {
    /**
     * Each key must be exactly 32 bytes or construction throws IllegalArgumentException; copying
     * means later changes to the caller's arrays do not affect verification.
     */
    private val publicKeys: List<ByteArray> = publicKeys.map { key ->
        require(key.size == 32) { "Ed25519 public key must be 32 bytes, got ${key.size}" }
        key.copyOf()
    }

    fun verify(body: ByteArray): ManifestOutcome {
        if (publicKeys.isEmpty()) {
            return RejectedOutcome(RejectionReason.NO_PUBLIC_KEYS)
        }

        // Every decoding failure in the outer layer collapses to MALFORMED_ENVELOPE, without
        // saying which step failed.
        val envelope = decodeEnvelope(body)
            ?: return RejectedOutcome(RejectionReason.MALFORMED_ENVELOPE)

        // La première clé qui valide la signature suffit.
        val signatureValid = publicKeys.any { publicKey ->
            val key = publicKey.copyOf()
            // Each attempt works on its own copies of key, payload and signature, so the
            // envelope's arrays are not handed to the verifier.
            val message = envelope.payload.copyOf()
            val signature = envelope.signature.copyOf()
            if (key.size != 32 || signature.size != 64) return@any false
            try {
                // Tink's verify signals a bad signature by throwing GeneralSecurityException, so
                // success maps to true and the caught exceptions to false.
                Ed25519Verify(key).verify(signature, message)
                true
            } catch (e: GeneralSecurityException) {
                false
            } catch (e: IllegalArgumentException) {
                false
            }
        }
        // The payload is parsed only after the signature check, so unsigned bytes never reach the
        // JSON parser.
        if (!signatureValid) return RejectedOutcome(RejectionReason.INVALID_SIGNATURE)

        val text = (try {
            envelope.payload.decodeToString(throwOnInvalidSequence = true)
        } catch (e: CharacterCodingException) {
            null
        }) ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD)
        val root = (try {
            // Kotlinx parse errors are SerializationException, a subclass of
            // IllegalArgumentException; a valid JSON array or primitive becomes null through the
            // cast.
            Json.parseToJsonElement(text) as? JsonObject
        } catch (e: IllegalArgumentException) {
            null
        }) ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD)
        // A missing or non-integer schemaVersion is malformed, while any integer other than 1 is
        // reported as unsupported.
        val schemaVersion = root.intOrNull("schemaVersion")
            ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD)
        if (schemaVersion != 1) {
            return RejectedOutcome(RejectionReason.UNSUPPORTED_SCHEMA_VERSION)
        }

        val rawPlatform = root.stringOrNull("platform")
            ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD)
        // A platform string matching no Platform2 entry's platformName yields PLATFORM_MISMATCH
        // rather than MALFORMED_PAYLOAD.
        val parsedPlatform = Platform2.entries.firstOrNull { it.platformName == rawPlatform }
            ?: return RejectedOutcome(RejectionReason.PLATFORM_MISMATCH)

        // Arguments are evaluated in order and each ?: return leaves verify directly, so the first
        // missing or mistyped required field decides the rejection. sizeBytes must be an unquoted
        // number that parses as a Long, so a quoted "123" is rejected.
        val manifest = AndroidReleaseManifest(
            schemaVersion = schemaVersion,
            platform = parsedPlatform,
            packageName = root.stringOrNull("packageName")
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            version = root.stringOrNull("version")
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            versionCode = root.intOrNull("versionCode")
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            minSdk = root.intOrNull("minSdk")
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            publishedAt = root.stringOrNull("publishedAt")
                ?.takeIf { it.endsWith('Z') }
                ?.let {
                    try {
                        // Only timestamps ending in 'Z' reach Instant.parse, so a value with an
                        // offset such as +02:00 is refused as malformed.
                        Instant.parse(it)
                    } catch (e: DateTimeException) {
                        null
                    }
                }
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            expiresAt = root.stringOrNull("expiresAt")
                ?.takeIf { it.endsWith('Z') }
                ?.let {
                    try {
                        Instant.parse(it)
                    } catch (e: DateTimeException) {
                        null
                    }
                }
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            url = root.stringOrNull("url")
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            sha256 = root.stringOrNull("sha256")
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            sizeBytes = (root["sizeBytes"] as? JsonPrimitive)
                ?.takeUnless { it.isString || it is JsonNull }
                ?.content
                ?.toLongOrNull()
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            changelog = root.stringListOrNull("changelog")
                ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD),
            minSupportedVersionCode = root["minSupportedVersionCode"]
                ?.takeUnless { it is JsonNull }
                ?.let {
                    // An absent field or JSON null leaves this null; a present value that
                    // intOrNull cannot read rejects the whole manifest.
                    root.intOrNull("minSupportedVersionCode")
                        ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD)
                },
            backupManifestUrls = root["backupManifestUrls"]
                ?.takeUnless { it is JsonNull }
                ?.let {
                    // An absent field or JSON null means no backup URLs; a present value that is
                    // not a readable string list rejects the manifest.
                    root.stringListOrNull("backupManifestUrls")
                        ?: return RejectedOutcome(RejectionReason.MALFORMED_PAYLOAD)
                }
                ?: emptyList(),
        )
        return VerifiedManifest(manifest)
    }

    private fun decodeEnvelope(body: ByteArray): ReleaseManifestEnvelope? {
        val text = (try {
            body.decodeToString(throwOnInvalidSequence = true)
        } catch (e: CharacterCodingException) {
            null
        }) ?: return null
        val root = (try {
            Json.parseToJsonElement(text) as? JsonObject
        } catch (e: IllegalArgumentException) {
            null
        }) ?: return null
        val payloadBase64 = root.stringOrNull("payload") ?: return null
        val signatureBase64 = root.stringOrNull("signature") ?: return null
        val payload = (try {
            // The basic Base64 decoder rejects URL-safe characters and whitespace with
            // IllegalArgumentException.
            Base64.getDecoder().decode(payloadBase64)
        } catch (e: IllegalArgumentException) {
            null
        }) ?: return null
        val signature = (try {
            Base64.getDecoder().decode(signatureBase64)
        } catch (e: IllegalArgumentException) {
            null
        }) ?: return null
        // A 64-byte signature is 88 Base64 characters when padded. Any other decoded length, or an
        // empty payload, makes the envelope invalid.
        if (payload.isEmpty() || signature.size != 64) return null
        return ReleaseManifestEnvelope(payload, signature)
    }
}

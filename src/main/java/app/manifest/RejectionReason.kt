/*
 * Why a release manifest was refused. ManifestVerifier reports the envelope, signature and payload
 * reasons; ManifestValidator adds the policy ones (lifetime, rollback, package, host, size, hash).
 */
package app.manifest

enum class RejectionReason {
    NO_PUBLIC_KEYS,
    MALFORMED_ENVELOPE,
    INVALID_SIGNATURE,
    MALFORMED_PAYLOAD,
    UNSUPPORTED_SCHEMA_VERSION,
    PLATFORM_MISMATCH,
    PACKAGE_NAME_MISMATCH,
    INVALID_VERSION,
    INVALID_VERSION_CODE,
    INVALID_MIN_SDK,
    INVALID_MIN_SUPPORTED_VERSION_CODE,
    INVALID_LIFETIME,
    EXPIRED,
    PUBLISHED_AT_ROLLBACK,
    INVALID_APK_URL,
    INVALID_SHA256,
    INVALID_SIZE_BYTES,
    INVALID_BACKUP_MANIFEST_URLS,
}

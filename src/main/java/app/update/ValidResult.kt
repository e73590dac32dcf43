/*
 * An UpdateResult holding a sha256 string, a byte size and an optional signer certificate hash.
 */
package app.update

data class ValidResult(
    val sha256: String,
    val sizeBytes: Long,
    val signerCertSha256: String?,
) : UpdateResult {
    override fun toString(): String =
        "Valid(sha256=$sha256, sizeBytes=$sizeBytes, signerCertSha256=$signerCertSha256)"
}

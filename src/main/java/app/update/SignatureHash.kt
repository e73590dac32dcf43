/*
 * Wraps the SHA-256 digest of a single signer, written as uppercase hex.
 */
package app.update

data class SignatureHash(val sha256UpperHex: String) : SignatureResult {
    override fun toString(): String = "Single(sha256UpperHex=$sha256UpperHex)"
}

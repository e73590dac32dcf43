/*
 * What ApkSignatureReader finds about a package's signer (SignatureHash with one certificate's
 * SHA-256, MultipleSignaturesFound, PackageMissing), and why ApkSignatureReader.verify refuses a
 * downloaded APK before it goes to the installer (InvalidResult).
 */
package app.update

interface SignatureResult

/** More than one signer: no single certificate to compare. */
data object MultipleSignaturesFound : SignatureResult

/** No signing data (not installed, not an APK, or asked without signing flags). */
data object PackageMissing : SignatureResult

enum class ValidationFailure {
    /** The file's length is not the manifest's sizeBytes. */
    SIZE_MISMATCH,
    /** The file's SHA-256 is not the manifest's sha256. */
    HASH_MISMATCH,
    /** The APK is signed by another certificate than the installed app. */
    SIGNER_MISMATCH,
}

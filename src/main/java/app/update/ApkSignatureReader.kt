/*
 * Computes SHA-256 fingerprints of package signing certificates and of files. getSignatureHash
 * asks PackageManager for signing data, using the flag set that matches the running API level. It
 * then hands the PackageInfo to signatureHashOf, which returns a single hash, a multiple-signer
 * result or PackageMissing. Certificate digests and sha256Of both hex-encode through toHex,
 * certificates in uppercase and files in lowercase. The companion members hold no state, so they
 * can be called without an instance. verify checks a downloaded APK against its manifest for
 * UpdateInstaller.
 */
package app.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.manifest.AndroidReleaseManifest
import app.tasks.PackageFlags
import java.io.File
import java.security.MessageDigest

class ApkSignatureReader(
    val context: Context
) {
    /**
     * Returns the uppercase hex hash only when exactly one signer is found; multiple signers,
     * missing signing data and an uninstalled package all yield null.
     */
    fun getSignatureHash(packageName: String): String? {
        val packageManager = context.packageManager

        return try {
            // API 33 and up take their flags from PackageFlags, 28 to 32 request signing
            // certificates, and older releases request the legacy signatures array;
            // signatureHashOf reads the result using the same SDK split.
            val info = if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(packageName, PackageFlags.signingInfoFlags())
            } else if (Build.VERSION.SDK_INT >= 28) {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            }

            (signatureHashOf(info) as? SignatureHash)?.sha256UpperHex
        } catch (error: PackageManager.NameNotFoundException) {
            // A package that is not installed yields no hash instead of an exception.
            null
        }
    }

    /**
     * UpdateInstaller's last look at a downloaded APK before the installer: its length and SHA-256
     * against the manifest, and its signer against the installed app's when both can be read (the
     * package installer itself refuses an update from another signer).
     */
    fun verify(file: File, manifest: AndroidReleaseManifest): UpdateResult {
        val (size, sha256) = sha256Of(file)
        if (size != manifest.sizeBytes) return InvalidResult(ValidationFailure.SIZE_MISMATCH)
        if (sha256 != manifest.sha256) return InvalidResult(ValidationFailure.HASH_MISMATCH)
        val packageManager = context.packageManager
        val archive = runCatching {
            if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageArchiveInfo(file.path, PackageFlags.signingInfoFlags())
            } else if (Build.VERSION.SDK_INT >= 28) {
                @Suppress("DEPRECATION")
                packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES)
            }
        }.getOrNull()
        val signer = archive?.let { (signatureHashOf(it) as? SignatureHash)?.sha256UpperHex }
        val installed = getSignatureHash(context.packageName)
        if (signer != null && installed != null && signer != installed) {
            return InvalidResult(ValidationFailure.SIGNER_MISMATCH)
        }
        return ValidResult(sha256, size, signer)
    }

    companion object {
        /**
         * Each regex matches exactly 64 hex digits in one case, the length toHex produces for a
         * SHA-256 digest.
         */
        val SHA256_LOWER_REGEX = Regex("^[0-9a-f]{64}$")
        val SHA256_UPPER_REGEX = Regex("^[0-9A-F]{64}$")
        val HEX_LOWER = "0123456789abcdef".toCharArray()
        val HEX_UPPER = "0123456789ABCDEF".toCharArray()

        // Encodes the bytes as hex using the given digit alphabet.
        fun toHex(bytes: ByteArray, digits: CharArray): String {
            val hex = CharArray(bytes.size * 2)

            for (index in bytes.indices) {
                // Masking turns the signed byte into 0..255; for 0xA3 that is 163, whose high
                // nibble 10 and low nibble 3 give "a3" with HEX_LOWER or "A3" with HEX_UPPER.
                val value = bytes[index].toInt() and 0xFF

                hex[index * 2] = digits[value ushr 4]
                hex[index * 2 + 1] = digits[value and 0x0F]
            }

            return String(hex)
        }

        /**
         * Streams the file through SHA-256 in 32 KiB chunks and returns the number of bytes read
         * with the lowercase hex digest; I/O errors reach the caller.
         */
        fun sha256Of(file: File): Pair<Long, String> {
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(32 * 1024)
            var total = 0L

            file.inputStream().use { input ->
                while (true) {
                    val read = input.read(buffer)

                    if (read == -1) {
                        break
                    }

                    digest.update(buffer, 0, read)
                    total += read.toLong()
                }
            }

            val hash = toHex(digest.digest(), HEX_LOWER)
            return Pair(total, hash)
        }

        /**
         * On API 28 and up, several current signers or more than one content signer yield
         * MultipleSignaturesFound and empty signer data yields PackageMissing; only a single
         * non-empty certificate is hashed.
         */
        fun signatureHashOf(info: PackageInfo): SignatureResult {
            if (Build.VERSION.SDK_INT >= 28) {
                val signingInfo = info.signingInfo

                if (signingInfo != null) {
                    return if (signingInfo.hasMultipleSigners()) {
                        MultipleSignaturesFound
                    } else {
                        val signatures = signingInfo.apkContentsSigners

                        if (signatures.isNullOrEmpty()) {
                            PackageMissing
                        } else if (signatures.size != 1) {
                            MultipleSignaturesFound
                        } else {
                            val bytes = signatures[0].toByteArray()

                            if (bytes.isEmpty()) {
                                PackageMissing
                            } else {
                                val digest = MessageDigest.getInstance("SHA-256")
                                val hash = toHex(digest.digest(bytes), HEX_UPPER)
                                SignatureHash(hash)
                            }
                        }
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                val signatures = info.signatures

                if (signatures.isNullOrEmpty()) {
                    return PackageMissing
                }

                if (signatures.size > 1) {
                    return MultipleSignaturesFound
                }

                val bytes = signatures[0].toByteArray()

                if (bytes.isEmpty()) {
                    return PackageMissing
                }

                val digest = MessageDigest.getInstance("SHA-256")
                val hash = toHex(digest.digest(bytes), HEX_UPPER)
                return SignatureHash(hash)
            }

            // Reached only on API 28 and up when signingInfo is null, for example when the
            // PackageInfo was fetched without signing flags.
            return PackageMissing
        }
    }
}

/*
 * Describes a payload by its lowercase hex SHA-256 and byte length, and checks candidate bytes
 * against both. The constructor throws IllegalArgumentException on bad values, while create
 * returns null instead.
 */
package app.anime

import java.security.MessageDigest

data class TorrentMetadataDescriptor(
    val sha256: String,
    val sizeBytes: Long
) {

    init {
        // Only exactly 64 lowercase hex characters pass, so an uppercase digest of the same bytes
        // is rejected.
        require(sha256.matches(Regex("[0-9a-f]{64}")))
        require(sizeBytes in 1..Int.MAX_VALUE)
    }

    fun matches(bytes: ByteArray): Boolean {
        // The length is compared first, so hashing is skipped when the sizes differ.
        if (bytes.size.toLong() != sizeBytes) return false

        val actualHash =
            MessageDigest.getInstance("SHA-256")
                .digest(bytes)
                .joinToString(separator = "") { "%02x".format(it) }

        return actualHash == sha256
    }

    companion object {

        /**
         * An empty array throws, because size 0 is outside 1..Int.MAX_VALUE.
         */
        fun fromBytes(bytes: ByteArray): TorrentMetadataDescriptor {
            val hash =
                MessageDigest.getInstance("SHA-256")
                    .digest(bytes)
                    .joinToString(separator = "") { "%02x".format(it) }

            return TorrentMetadataDescriptor(
                sha256 = hash,
                sizeBytes = bytes.size.toLong()
            )
        }

        /**
         * Repeats the init checks up front, so invalid or missing input yields null.
         */
        fun create(sha256: String?, sizeBytes: Long?): TorrentMetadataDescriptor? {
            return if (
                sha256 != null &&
                sha256.matches(Regex("[0-9a-f]{64}")) &&
                sizeBytes != null &&
                sizeBytes in 1L..Int.MAX_VALUE
            ) {
                TorrentMetadataDescriptor(
                    sha256 = sha256,
                    sizeBytes = sizeBytes
                )
            } else null
        }
    }
}

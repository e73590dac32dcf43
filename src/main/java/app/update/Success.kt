/*
 * Holds a fetched body and its final URL, and equality and hashing compare the byte array by
 * content rather than identity.
 */
package app.update

data class Success(val bytes: ByteArray?, val finalUrl: String) : UpdateResult {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Success) return false
        return finalUrl == other.finalUrl && bytes.contentEquals(other.bytes)
    }

    override fun hashCode(): Int {
        return 31 * bytes.contentHashCode() + finalUrl.hashCode()
    }
}

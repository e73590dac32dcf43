/*
 * Why the bytes of a read are not there (Unavailable).
 */
package app.cache3

enum class ByteAvailability {
    BytesNotReady,
}

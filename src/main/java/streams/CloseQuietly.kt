/*
 * Closes a resource and ignores what its close throws; used where a close only cleans up after an
 * error that is rethrown anyway.
 */
package streams

fun closeQuietly(closeable: AutoCloseable?) {
    try {
        closeable?.close()
    } catch (_: Exception) {
    }
}

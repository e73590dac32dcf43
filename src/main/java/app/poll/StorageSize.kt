/*
 * A measured storage size in bytes, as the torrent session keeps it in a state holder after each
 * measurement.
 */
package app.poll

data class StorageSize(val bytes: Long)

/*
 * Pairs a physical volume's id with its total capacity in bytes.
 */
package app.cache2

data class StorageVolume(
    val id: PhysicalVolumeId,
    val totalBytes: Long,
)

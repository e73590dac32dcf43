/*
 * Holds a volume's size, reserved headroom, shared-with-app-storage flag and id.
 */
package app.cache2

internal data class VolumeProtection(val totalBytes: Long?, val headroomBytes: Long, val systemVolume: Boolean, val volumeId: PhysicalVolumeId?) {
}

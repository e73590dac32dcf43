/*
 * The identity of a physical storage volume: stat's device number as text. Two paths with the same
 * id are on the same volume; StorageSpaceCalculator reads it.
 */
package app.cache2

data class PhysicalVolumeId(val value: String)

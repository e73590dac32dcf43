/*
 * Holds an optional directory together with its StorageUsage value.
 */
package app.cache2

import java.io.File
import app.cache2.StorageSpaceCalculator as StorageUsage

internal class CacheStorage(
    val directory: File?,
    val storageUsage: StorageUsage
) {
    companion object
}

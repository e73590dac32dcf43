/*
 * Reads the free space of the cache volume for CacheSettings, which offers cache budget sizes that
 * fit it (the Auto budget takes the largest preset under a quarter of it). Null when the volume
 * cannot be measured; CacheSettings then offers the sizes it offers on an empty volume.
 */
package org.tordelor.torrent.libtorrent

fun interface SettingTransformer {
    suspend fun freeBytes(): Long?
}

/*
 * The engine's libtorrent session as a stream session sees it when it logs the memory pool at
 * close: a torrent's memory usage, the spilled bytes, and the native pool pointer, acquired and
 * released around a native call.
 */
package engine

import org.libtorrent4j.TorrentHandle

interface EngineSession {
    fun memoryUsage(handle: TorrentHandle): MemoryUsage

    fun spilledBytes(): Long

    fun acquireNative(): Long

    fun releaseNative()
}

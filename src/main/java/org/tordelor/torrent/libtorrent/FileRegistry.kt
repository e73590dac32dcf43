/*
 * The current segment snapshot of each file, by segment key (FileRegistry.snapshots), and where a
 * snapshot comes from (SnapshotSource). OneArgLambda refreshes an entry from its source only while
 * the source's snapshot still belongs to the same key object.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap
import segments.SegmentKey

/** One file's segments as last read, under the key they were read for. */
class SegmentSnapshot(val key: SegmentKey, val segments: List<LongRange>)

/** Hands out the snapshot a file has now; null when it has none. */
fun interface SnapshotSource {
    fun current(): SegmentSnapshot?
}

class FileRegistry {
    val snapshots: MutableMap<SegmentKey, SegmentSnapshot> = ConcurrentHashMap()
}

/*
 * The registry of a torrent's segments; a stream session invalidates a segment's payload there
 * when the segment's release failed.
 */
package segment

interface SegmentRegistry {
    fun invalidatePayload(address: Long, payloadName: String)
}

/*
 * Immutable record of one cache request, holding its source, launch origin, pinning, poll session,
 * timestamp and track policy.
 */
package app.tvdetails

import app.cache3.PollSession

internal class CacheRequest(
    val sourceId: String,
    val origin: LaunchKind,
    val from: String,
    val pinned: Boolean,
    val key: PollSession?,
    val timestamp: Long,
    val policy: StreamRequest?
)

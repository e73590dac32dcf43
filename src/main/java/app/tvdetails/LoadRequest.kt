/*
 * Holds the fixed parameters of one load for a session together with mutable state shared during
 * that load: a deferred list of sources, a set of pending keys and a released flag. The info
 * argument is only a constructor parameter and is not kept as a property.
 */
package app.tvdetails

import app.anime.Episode
import app.content.QualityOption
import app.anime.StreamInfo
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.ConcurrentHashMap

class LoadRequest(
    val sessionId: Long,
    val contentId: String,
    val source: Episode,
    info: StreamInfo,
    val quality: QualityOption?,
    val startIndex: Int?,
    val durationMs: Long?,
    val sizeBytes: Long?,
    val live: Boolean,
) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var sources: CompletableDeferred<*>
    /**
     * Backed by ConcurrentHashMap, so keys can be added and removed from different threads.
     */
    val pendingKeys: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet<String>()
    var released = false
}

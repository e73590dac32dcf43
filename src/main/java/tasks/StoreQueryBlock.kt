/*
 * The playback store queries the prefetch job's kind 2 runs on the store's dispatcher: whether a
 * source was played before. Kind 17 asks by source id; kind 18 asks for an item served from the
 * local cache, whose entries all share the cache's one id, so it asks by the source's id and
 * quality together. Both keep the suspend-lambda form their call sites build (a completion, then
 * the kind).
 */
package tasks

import app.anime.EpisodeSource
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import playback.PlaybackStore

class StoreQueryBlock private constructor(
    val sourceId: String?,
    val source: EpisodeSource?,
    val store: PlaybackStore,
    val completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Boolean {

    constructor(sourceId: String, store: PlaybackStore, completion: Continuation<*>?, kind: Int) :
        this(sourceId, null, store, completion, kind)

    constructor(store: PlaybackStore, source: EpisodeSource, completion: Continuation<*>?, kind: Int) :
        this(null, source, store, completion, kind)

    override suspend fun invoke(scope: CoroutineScope): Boolean = when (kind) {
        17 -> store.hasSource(sourceId!!)
        else -> store.hasSource(cacheKey(source!!))
    }

    companion object {
        /** How a cached item's source is attached: its id and quality, for example "cache:…#1080p". */
        @JvmStatic
        fun cacheKey(source: EpisodeSource): String = source.id + "#" + (source.quality ?: "")
    }
}

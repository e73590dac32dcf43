/*
 * The scope a stream's open runs in (TorrentEngine.startStream): the open is a child of it, so
 * cancelling the stream's scope cancels an open still in progress.
 */
package streams

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class StreamScope(override val coroutineContext: CoroutineContext) : CoroutineScope

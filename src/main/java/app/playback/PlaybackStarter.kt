/*
 * Starts playback of a stream session in the given scope; the session passes the block that begins playback.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope

interface PlaybackStarter {
    fun start(scope: CoroutineScope, begin: suspend () -> Unit)
}

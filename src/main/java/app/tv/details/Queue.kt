/*
 * The queue a preparation StateHolder keeps beside its marker and dirty flag. take suspends until
 * the next entry arrives and returns it; app.content3.SuspendCall's kind 4 awaits it for the
 * holder it is given.
 */
package app.tv.details

import kotlinx.coroutines.channels.Channel

class Queue {
    private val entries = Channel<Any?>(Channel.UNLIMITED)

    suspend fun take(): Any? = entries.receive()
}

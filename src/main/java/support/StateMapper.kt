/*
 * Reads the current value of a session's state flow as a plain function, so a ticker can sample
 * it on each tick. TorrentSession gives one over its status flow to the status ticker.
 */
package support

import kotlinx.coroutines.flow.MutableStateFlow

class StateMapper(val flow: MutableStateFlow<*>, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = flow.value
}

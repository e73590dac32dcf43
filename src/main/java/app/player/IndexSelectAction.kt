/*
 * One callback with two behaviors fixed by the constructor used. The first treats its argument as
 * a FocusState and, when state.b() is true, passes the captured index to its target, returning
 * Unit; the second returns whatever the recipient's accepts function gives for the index.
 */
package app.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusState
import app.download.DownloadRecipient

class IndexSelectAction private constructor(
    val kind: Int,
    val index: Int,
    val target: Any
) : Function1<Any?, Any?> {

    constructor(index: Int, target: MutableIntState) : this(0, index, target)

    constructor(target: DownloadRecipient, index: Int) : this(1, index, target)

    override fun invoke(event: Any?): Any? {
        if (kind == 0) {
            val state = event as FocusState
            if (state.hasFocus) {
                (target as MutableIntState).intValue = index
            }
            return Unit
        } else {
            return (target as DownloadRecipient).accepts.invoke(index)
        }
    }
}

/*
 * Holds nullable checked and pending flags and an offset created from zero; setChecked acts only
 * when the given value differs from the stored flag.
 */
package app.filegrid

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf

public class CheckedState(owner: CheckedStateOwner) {
    @JvmField
    public var checked: Boolean? = null

    @JvmField
    public var pending: Boolean? = null

    @JvmField
    public val offset: MutableLongState = mutableLongStateOf(0L)

    public fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            // A changed value always ends in a NullPointerException
            throw NullPointerException()
        }
    }
}

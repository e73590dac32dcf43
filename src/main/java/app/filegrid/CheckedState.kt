/*
 * Holds nullable checked and pending flags and an offset created from zero; setChecked acts only
 * when the given value differs from the stored flag.
 */
package app.filegrid

import app.background.task.d_2
import app.background.task.e1_2

public class CheckedState(owner: CheckedStateOwner) {
    @JvmField
    public var checked: Boolean? = null

    @JvmField
    public var pending: Boolean? = null

    @JvmField
    public val offset: e1_2 = d_2.M(0L)

    public fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            // A changed value always ends in a NullPointerException
            throw NullPointerException()
        }
    }
}

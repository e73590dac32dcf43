/*
 * Wraps a three-argument content lambda as an item slot, filling in the item's changed bits and
 * letting the composer skip the group when the flags allow it.
 */
package ui.compose

import androidx.compose.runtime.Composer

class SlotLambda(private val content: (Any?, Composer, Int) -> Unit, private val mode: Int) :
    (Any?, Int, Composer, Int) -> Unit {
    override fun invoke(item: Any?, unused: Int, composer: Composer, changed: Int) {
        var flags = changed
        // If neither bit in 6 is set, the flags take 4 when the item instance changed and 2 when
        // it did not.
        if ((flags and 6) == 0) {
            flags = flags or if (composer.changedInstance(item)) 4 else 2
        }
        // Nothing relevant changed: let the composer skip this group
        if ((flags and 0x83) == 130 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            content(item, composer, flags and 0xe)
        }
    }
}

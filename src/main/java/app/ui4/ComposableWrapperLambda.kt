/*
 * Calls TextComposables.render again with the captured modifier and mask, passing the captured
 * flags with bit 1 set through ChangedFlags.update instead of the incoming changed value.
 */
package app.ui4

import modifier.UiModifier
import runtime.ChangedFlags
import runtime.UiComposer
import kotlin.jvm.internal.Lambda

class ComposableWrapperLambda(val settings: UiModifier, val flags: Int, val mask: Int) :
    Lambda<Unit>(2), Function2<UiComposer?, Int, Unit> {
    override fun invoke(
        composer: UiComposer?,
        changed: Int,
    ) {
        TextComposables.render(settings, composer, ChangedFlags.update(flags or 1), mask)
    }
}

/*
 * Calls SelectionComposables.handles again with the captured controller and enabled flag, passing
 * the captured flags with bit 1 set through ChangedFlags.update instead of the incoming value.
 */
package app.ui4

import runtime.ChangedFlags
import runtime.UiComposer
import app.ui4.SelectionController
import kotlin.jvm.internal.Lambda

class ComposableInvokeLambda(val style: SelectionController, val enabled: Boolean, val flags: Int) :
    Lambda<Unit>(2), Function2<UiComposer?, Int, Unit> {
    override fun invoke(
        composer: UiComposer?,
        changed: Int,
    ) {
        SelectionComposables.handles(style, enabled, composer, ChangedFlags.update(flags or 1))
    }
}

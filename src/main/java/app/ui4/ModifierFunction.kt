/*
 * Holds two shared three-argument functions chosen by one and exposed as tintModifier and
 * contentInvoker. With 0 it extends a modifier with a draw step whose TintDrawLambda is remembered
 * per handle color. Otherwise it calls a content lambda unless the composer can skip it.
 */
package app.ui4

import modifier.UiModifier
import modifier.UiModifierRoot
import runtime.ComposerSlots
import runtime.UiComposer
import selection.SelectionColors
import selection.SelectionColorsLocal
import kotlin.jvm.internal.Lambda

class ModifierFunction(arity: Int, val one: Int) : Lambda<Any?>(arity), Function3<Any?, Any?, Int, Any?> {
    override fun invoke(
        modifier: Any?,
        composer: Any?,
        flags: Int,
    ): Any? {
        return when (one) {
            0 -> {
                val base = modifier as UiModifier
                val composerImpl = composer as UiComposer
                composerImpl.startGroup(-2126899193)
                val handleColor = (composerImpl.consume(SelectionColorsLocal.key) as SelectionColors).handleColor
                val changed = composerImpl.changed(handleColor)
                var cached = composerImpl.rememberedValue()
                // A new TintDrawLambda is created only when the handle color changed or nothing
                // was remembered yet, so recompositions with the same color reuse the cached
                // instance.
                if (changed || cached == ComposerSlots.empty) {
                    cached = TintDrawLambda(0, handleColor)
                    composerImpl.updateRememberedValue(cached)
                }
                @Suppress("UNCHECKED_CAST")
                val draw = cached as Function1<Any?, Any?>
                val result = base.then(androidx.compose.ui.draw.a_2.b(UiModifierRoot.instance, draw))
                composerImpl.endGroup(false)
                result
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val content = modifier as Function2<Any?, Any?, Any?>
                val composerImpl = composer as UiComposer
                var flags = flags
                // When neither bit of mask 6 is set, the change state is derived from the content
                // instance: 4 if it changed, 2 otherwise.
                if ((flags and 6) == 0) flags = flags or if (composerImpl.changedInstance(content)) 4 else 2
                // Skips only when the bits under mask 0x13 equal 18, meaning bits 2 and 16 are set
                // and bit 1 is clear, and the composer is skipping.
                if ((flags and 0x13) == 18 && composerImpl.skipping()) {
                    composerImpl.skipToGroupEnd()
                } else {
                    // Only the bits under mask 0xe (2, 4 and 8) are passed on to the content.
                    content(composerImpl, flags and 0xe)
                }
                Unit
            }
        }
    }

    companion object {
        @JvmField
        val tintModifier = ModifierFunction(3, 0)

        @JvmField
        val contentInvoker = ModifierFunction(3, 1)
    }
}

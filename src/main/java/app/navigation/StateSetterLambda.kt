/*
 * Provides small callbacks, chosen by selector, that all read or write one ContextStore. Most copy
 * a focus change into the store as a Boolean. Others style a graphics layer from that Boolean,
 * call a function held in the store, or clear the store and return a handle.
 */
package app.navigation

import app.filegrid.NoOpCallback
import app.filegrid.Toggleable
import androidx.compose.runtime.DisposableEffectScope as ActionContext
import androidx.compose.ui.focus.FocusState as ClientBinding
import androidx.compose.ui.graphics.GraphicsLayerScope as LayerScope
import app.player.PlayerStop
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffectScope as DisposableScope
import theme.AppColors

public class StateSetterLambda(
    @JvmField public val state: MutableState<Any?>,
    @JvmField public val selector: Int,
) : (Any?) -> Any? {
    /**
     * This constructor fixes the selector at 20, so invoke takes the last branch.
     */
    public constructor(toggleable: Toggleable, state: MutableState<Any?>) : this(state, 20)

    override fun invoke(receiver: Any?): Any? = when (selector) {
        0 -> {
            // The receiver must be a non-null Boolean, otherwise the cast throws.
            state.value = receiver as Boolean
            Unit
        }
        1 -> {
            val scope = receiver as LayerScope
            // Elevation is 8 dp while the stored flag is true and 0 otherwise, so the shadow
            // appears only with the flag set, and the store must hold a Boolean. Clipping is off,
            // and both shadow colors use the shadow color at half alpha.
            scope.shadowElevation = if (state.value as Boolean) scope.density * 8f else 0f
            scope.shape = RoundedCornerShape(8.dp)
            scope.clip = false
            scope.ambientShadowColor = AppColors.SHADOW.copy(alpha = 0.5f)
            scope.spotShadowColor = AppColors.SHADOW.copy(alpha = 0.5f)
            Unit
        }
        2 -> {
            val value = receiver as ClientBinding
            // Selectors 2, 4 to 8, 10 to 14 and 18 are identical: the store follows isFocused on
            // every focus change, both true and false.
            state.value = value.isFocused
            Unit
        }
        3 -> {
            val scope = receiver as LayerScope
            scope.shadowElevation = if (state.value as Boolean) scope.density * 8f else 0f
            scope.shape = RoundedCornerShape(8.dp)
            scope.clip = false
            scope.ambientShadowColor = AppColors.SHADOW.copy(alpha = 0.5f)
            scope.spotShadowColor = AppColors.SHADOW.copy(alpha = 0.5f)
            Unit
        }
        4 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        5 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        6 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        7 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        8 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        9 -> {
            val scope = receiver as LayerScope
            scope.shadowElevation = if (state.value as Boolean) scope.density * 8f else 0f
            // Same as selectors 1 and 3, except the corners are rounded by 12 instead of 8.
            scope.shape = RoundedCornerShape(12.dp)
            scope.clip = false
            scope.ambientShadowColor = AppColors.SHADOW.copy(alpha = 0.5f)
            scope.spotShadowColor = AppColors.SHADOW.copy(alpha = 0.5f)
            Unit
        }
        10 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        11 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        12 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        13 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        14 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        15 -> {
            val variant = receiver as PlayerStop
            (state.value as (Any?) -> Any?).invoke(variant)
            Unit
        }
        16 -> {
            val value = receiver as ClientBinding
            // Unlike the copying selectors, this one sets true only when focus is gained and never
            // resets the store to false.
            if (value.hasFocus) {
                state.value = true
            }
            Unit
        }
        17 -> {
            val flowContext = receiver as ActionContext?
            state.value = null
            NoOpCallback()
        }
        18 -> {
            val value = receiver as ClientBinding
            state.value = value.isFocused
            Unit
        }
        19 -> {
            receiver as DisposableScope
            // Clears the store when the scope runs and returns a no-op callback.
            state.value = null
            NoOpCallback()
        }
        else -> {
            receiver as DisposableScope
            // Always throws IllegalStateException with this message.
            error("Check failed.")
        }
    }
}

/*
 * Adapts one callback to several uses, chosen by mode: tracking focus in the shared state,
 * forwarding only real focus changes, or closing a menu or going back to Screen.Main before
 * passing a chosen value on. In every mode that writes state, the write happens before onChange.
 */
package app.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import app.cache.settings.CacheScreen as Screen

class FocusChangeHandler(
    val onChange: (Any?) -> Unit,
    val state: MutableState<Any?>,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            // Mode 0 stores and forwards isFocused on every call, even when it has not changed.
            0 -> {
                val focused = (value as FocusState).isFocused
                state.value = focused
                onChange(focused)
            }

            1 -> {
                val focusState = value as FocusState
                // Сообщаем только о реальной смене фокуса
                if (focusState.hasFocus != state.value as Boolean) {
                    state.value = focusState.hasFocus
                    onChange(focusState.hasFocus)
                }
            }

            2, 3, 4 -> {
                // Выбор сделан: закрываем меню и передаём значение дальше
                state.value = false
                onChange(value)
            }

            else -> {
                // Any mode above 4 resets the state to Screen.Main before forwarding the value.
                state.value = Screen.Main
                onChange(value)
            }
        }
    }
}

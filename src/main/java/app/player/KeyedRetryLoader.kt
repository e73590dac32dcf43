/*
 * Remembers which item should get focus back, both by key and by index, and later tries to focus
 * it over several frames. setTarget records the target. restoreFocus calls focusTarget first and
 * tries the caller's fallback requesters only if that fails. focusTarget always clears the target,
 * so each recorded target is tried only once.
 */
package app.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import app.focus.tryRequestFocus

class KeyedRetryLoader(key: String?, index: Int) {

    /**
     * When this is null, focusTarget waits one frame and returns false without trying either
     * requester.
     */
    val targetKey: MutableState<String?> = mutableStateOf(key)
    /**
     * -1 means there is no indexed target; indexFocus is only tried when this is 0 or more.
     */
    val targetIndex: MutableIntState = mutableIntStateOf(index)
    val keyFocus = FocusRequester()
    val indexFocus = FocusRequester()

    /** Focuses the remembered target, else the first of [fallbacks] that takes focus. */
    suspend fun restoreFocus(fallbacks: Array<FocusRequester>): Boolean {
        if (focusTarget()) {
            return true
        }
        for (requester in fallbacks) {
            if (requester.tryRequestFocus()) {
                return true
            }
        }
        return false
    }

    fun setTarget(index: Int, key: String) {
        targetKey.value = key
        targetIndex.intValue = index
    }

    /**
     * Tries to focus the keyed item for up to three frames, then the indexed one.
     * The target is cleared afterwards.
     */
    suspend fun focusTarget(): Boolean {
        var focused = false
        if (targetKey.value == null) {
            withFrameNanos { }
        } else {
            var attempt = 0
            // Each attempt waits one frame first, so the keyed requester gets up to three frames
            // to take focus before the index fallback.
            while (attempt < 3) {
                withFrameNanos { }
                if (keyFocus.tryRequestFocus()) {
                    focused = true
                    break
                }
                attempt++
            }
            if (!focused) {
                focused = targetIndex.intValue >= 0 && indexFocus.tryRequestFocus()
            }
        }
        // The target is cleared whether or not focus succeeded, so a later call without setTarget
        // only waits a frame.
        targetKey.value = null
        targetIndex.intValue = -1
        return focused
    }

    companion object {
        @JvmField
        val saver: Saver<KeyedRetryLoader, Any> = listSaver({ listOf(it.targetKey.value, it.targetIndex.intValue) }, { KeyedRetryLoader(it[0] as String?, it[1] as Int) })
    }
}

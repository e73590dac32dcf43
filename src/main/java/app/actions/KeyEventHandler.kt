/*
 * Handles key and focus events for scrolling and focus moves, and adapts an OkHttp callback to a
 * suspended coroutine whose continuation is kept in second. The handler kinds return either
 * whether they consumed the event or Unit. The fallback kind cancels the Call held in first.
 */
package app.actions

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.about.AboutLink
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Single-argument handlers selected by [kind]; also resumes a coroutine with the result of an HTTP call.
 */
class KeyEventHandler(val first: Any?, val kind: Int, val second: Any?) : (Any?) -> Any?, Callback {

  override fun onResponse(call: Call, response: Response) {
    (second as CancellableContinuation<Response>).resume(response)
  }

  override fun onFailure(call: Call, e: IOException) {
    // Failures of a cancelled call are not passed to the continuation as exceptions.
    if (!call.isCanceled()) {
      (second as CancellableContinuation<Response>).resumeWithException(e)
    }
  }

  override fun invoke(arg: Any?): Any? {
    when (kind) {
      0 -> {
        val event = arg as KeyEvent
        val scrollState = first as ScrollState
        val key = event.key
        var handled = false
        // Down maps to 1, up to -1 and any other key to 0, which is never handled.
        val direction = if (key == Key.DirectionDown) {
          1
        } else if (key == Key.DirectionUp) {
          -1
        } else {
          0
        }
        // Only key-down events scroll. Down always scrolls, but up scrolls only while the offset
        // is above 0, so at the top the handler returns false and other handlers can take the
        // event.
        if (event.type == KeyEventType.KeyDown && direction != 0 && (direction > 0 || scrollState.value > 0)) {
          (second as CoroutineScope).launch(block = KeyScrollCoroutine(scrollState, direction, 0))
          handled = true
        }
        return handled
      }
      1 -> {
        val focusState = arg as FocusState
        if (focusState.isFocused) {
          (second as MutableState<Any?>).value = (first as AboutLink).id
        }
        return Unit
      }
      2 -> {
        val event = arg as KeyEvent
        val isUp = event.key == Key.DirectionUp
        var handled = false
        // Moves focus only on an up key-down while the flag in second is true; a requester that
        // throws leaves the event unhandled.
        if (isUp && event.type == KeyEventType.KeyDown && (second as MutableState<*>).value as Boolean) {
          try {
            (first as FocusRequester).requestFocus()
            handled = true
          } catch (e: IllegalStateException) {
          }
        }
        return handled
      }
      3 -> {
        val focusState = arg as FocusState
        if (focusState.isFocused) {
          (second as MutableState<String>).value = first as String
        }
        return Unit
      }
      else -> {
        // Errors from cancelling are ignored.
        try {
          (first as Call).cancel()
        } catch (e: Throwable) {
        }
        return Unit
      }
    }
  }
}

/*
 * A focus request that may fail quietly: tryRequestFocus asks the requester for focus and answers
 * false when its node is not in the composition yet (the requester throws then), so a caller such
 * as KeyedRetryLoader can wait a frame and try again or fall back to another requester.
 */
package app.focus

import androidx.compose.ui.focus.FocusRequester

fun FocusRequester.tryRequestFocus(): Boolean =
    try {
        requestFocus()
        true
    } catch (e: IllegalStateException) {
        false
    }

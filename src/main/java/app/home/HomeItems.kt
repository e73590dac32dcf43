/*
 * Reads the items of one home row out of its PageState: the list of a Success (or the list half of
 * a list-and-pagination pair), null while loading or after a failure. LoadStateHandler merges the
 * rows with it.
 */
@file:JvmName("HomeItems")

package app.home

import app.state.PageState

fun itemsOf(state: PageState): List<*>? {
    val value = (state as? PageState.Success)?.value
    return (if (value is Pair<*, *>) value.first else value) as? List<*>
}

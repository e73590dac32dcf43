/*
 * The two actions of a filter row in the filter panel (ListItemContent variant 2), over the row's
 * filter and the panel's open filter. Kind 0 is the row's click: it opens the row's filter, or
 * closes it when it is already open, as the section screen's filter chips do. Kind 1 is the row
 * taking focus: the focused filter becomes the open one, so its values show beside the list.
 */
package app.catalog

import androidx.compose.runtime.MutableState
import app.anime.FilterKind

class FilterAction(
    private val kind: FilterKind,
    private val openKind: MutableState<FilterKind?>,
    private val action: Int,
) : () -> Unit {

    override fun invoke() {
        openKind.value = if (action == 0 && openKind.value == kind) null else kind
    }
}

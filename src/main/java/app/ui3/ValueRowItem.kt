/*
 * One labelled value of a rating row (ValueRow in app.cache.settings): the source's label, the
 * colour it is drawn in, and whether it is the selected one, which ValueRow draws as a white label
 * on a chip of that colour.
 */
package app.ui3

import androidx.compose.ui.graphics.Color

data class ValueRowItem(
    val label: String,
    val color: Color,
    val selected: Boolean,
)

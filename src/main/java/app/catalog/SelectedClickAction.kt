/*
 * The click of the selected poster card in ListItemContent's selectable row (variant 3): that
 * title is the one already shown, so clicking it does nothing. One shared instance serves every
 * selected card.
 */
package app.catalog

class SelectedClickAction private constructor() : () -> Unit {

    override fun invoke() {
    }

    companion object {
        @JvmField
        val INSTANCE = SelectedClickAction()
    }
}

/*
 * Modifier node that sits in its registry's requester list while attached and leaves it on detach.
 */
package app.scroll

import androidx.compose.ui.Modifier

class BringIntoViewRequesterNode : Modifier.Node() {

    var registry: BringIntoViewRequesterRegistry? = null

    override val shouldAutoInvalidate: Boolean
        get() = false

    override fun onAttach() {
        val registry = registry
        // Removing before adding keeps the node in the list once, even if it attaches again.
        registry?.requesters?.remove(this)
        registry?.requesters?.add(this)
        this.registry = registry
    }

    override fun onDetach() {
        registry?.requesters?.remove(this)
    }
}

/*
 * What the details view model's torrent info request fills in for the player screen: the content
 * it reads and the format it found (SupplierBridge hands back content, and tells whether a
 * FormatInfo is set). Also held by the disk cache's entries as their current editor.
 */
package app.player.ui

class UiDispatcher {
    @JvmField var content: Any? = null
    @JvmField var format: Any? = null
}

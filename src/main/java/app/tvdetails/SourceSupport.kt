/*
 * Whether the device can play one source of the source menu (SourceMenu.supports): the source's id
 * and the verdict. Sources that cannot be played are also in SourceMenu.unsupportedSourceIds.
 */
package app.tvdetails

data class SourceSupport(val sourceId: String, val supported: Boolean)

/*
 * The dynamic range of a title's stream as the server labels it (for example "HDR10" or "DV").
 * ContentItem carries it and the dynamic range badge shows it.
 */
package app.anime

data class DynamicRange(val label: String)

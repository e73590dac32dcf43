/*
 * The quality of the playable stream (or the best source) as the server labels it, such as "720p"
 * or "4K". ContentItem carries it; toQuality in app.content turns the label into a Quality step.
 */
package app.anime

data class StreamQuality(val label: String?)

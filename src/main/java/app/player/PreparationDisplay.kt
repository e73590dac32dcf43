/*
 * Holds the text and values for one preparation-progress display; the optional lines and share may
 * be null.
 */
package app.player

internal data class PreparationDisplay(
    val indicator: PreparationIndicator,
    val stageLine: String,
    val recheckLine: String?,
    val swarmLine: String?,
    val share: Float?,
    val speedLine: String?,
)

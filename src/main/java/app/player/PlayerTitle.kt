/*
 * A player title with an optional line of details.
 */
package app.player

data class PlayerTitle(
    val title: String,
    val details: String?
)

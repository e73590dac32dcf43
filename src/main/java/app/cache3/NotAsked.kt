/*
 * Carries why something was not requested, with an optional poll count.
 */
package app.cache3

internal data class NotAsked(
    val reason: String,
    val sinceStoppedPolls: Int? = null,
)

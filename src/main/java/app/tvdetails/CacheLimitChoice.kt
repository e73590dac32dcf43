/*
 * Holds one cache-limit choice: headline, exits, qualities, optional raise texts, silence state
 * and id.
 */
package app.tvdetails

data class CacheLimitChoice(
    val headline: String,
    val exits: ArrayList<Any?>,
    val qualities: List<Any?>,
    val focusSourceId: String?,
    val raiseLabel: String?,
    val raiseNote: String?,
    val silence: SilenceState,
    val id: Long,
)

/*
 * Bundles exits, a silence flag, a headline and an optional raise target.
 */
package app.cache3

internal data class Ask(
    val exits: List<Exit>,
    val lighterOnSilence: Boolean,
    val headline: Headline,
    val raiseTo: RaiseTarget?,
)

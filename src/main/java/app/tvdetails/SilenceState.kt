/*
 * What the cache-limit panel does when the viewer lets it go without picking an exit: switch to
 * the lighter source it offers, or keep playing the current one. CacheLimitPrompt chooses it from
 * the prompt's preferLighter flag (the panel's initial dismissal mode) and CacheLimitChoice
 * carries it.
 */
package app.tvdetails

enum class SilenceState {
    Lighter,
    Continue,
}

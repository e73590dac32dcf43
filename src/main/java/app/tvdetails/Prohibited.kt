package app.tvdetails

/** Outcome carrying the [failure] that prevented playback. */
internal data class Prohibited(val failure: Throwable) : ResolveOutcome

package app.cache3

/** The exits resolved for one session. */
data class Exits(
    /** The raise step to apply, or null when none applies. */
    val raiseTo: RaiseTarget?,
    val lighter: Boolean,
)

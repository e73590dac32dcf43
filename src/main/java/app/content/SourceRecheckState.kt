/*
 * The recheck of the source being prepared, as the source menu (SourceMenu.preparingRecheck) shows
 * it: the elapsed milliseconds the view model's timer had reached when the recheck was set.
 */
package app.content

data class SourceRecheckState(val elapsedMs: Long?)

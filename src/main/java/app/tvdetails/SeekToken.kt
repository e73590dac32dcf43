/*
 * One selection of a source on the details screen (TvDetailsViewModel.currentSelection): the
 * source it picked and whether its stream is still pending or has stalled. StreamRequest.listener
 * and StreamSession.source hold it; StarvationCheck compares it by identity with the current
 * selection, and the details actions clear both flags once its source is the active one.
 */
package app.tvdetails

class SeekToken(val source: Any?) {
    var pending: Boolean = false
    var stalled: Boolean = false
}

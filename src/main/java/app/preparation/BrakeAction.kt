/*
 * A progress event of the source preparation, sent to the details screen while the viewer waits:
 * which candidate is probed (Probing), which one opened (CandidateOpened), a fallback being
 * confirmed, a recheck countdown, waiting for data, and the two plain marks below.
 * TorrentFileFilter and SourceLoadCoroutine switch on it.
 */
package app.preparation

interface BrakeAction

/** The preparation started over: pending timers and jobs of the last one are dropped. */
object Reset : BrakeAction

/** The preparation finished waiting; the prompt flags go back to normal. */
object Finished : BrakeAction

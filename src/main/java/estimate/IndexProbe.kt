/*
 * Looks for the media index in the finished pieces of a file for TorrentSession.estimateIndex;
 * reports a reason and a missing piece through callbacks.
 */
package estimate

class IndexProbe(val layout: Any?, val allFinished: Any, val stopped: () -> Boolean)

/*
 * Traces reads of the head and tail pieces of a file when config.traceHeadTail is on; classify
 * tells head from tail, callback reports to TorrentSession.
 */
package org.tordelor.torrent.libtorrent

class HeadTailTracer(val classify: Any, val callback: Any)

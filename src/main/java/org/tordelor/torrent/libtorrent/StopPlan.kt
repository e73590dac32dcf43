/*
 * A stop plan of a TorrentSession. A new plan with the same target as the running one is dropped.
 */
package org.tordelor.torrent.libtorrent

class StopPlan(val target: Any?)

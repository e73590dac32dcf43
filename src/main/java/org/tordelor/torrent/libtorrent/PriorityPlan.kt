/*
 * The last piece priority plan of a TorrentSession (field priorityPlan); no use of its members
 * survived.
 */
package org.tordelor.torrent.libtorrent

class PriorityPlan

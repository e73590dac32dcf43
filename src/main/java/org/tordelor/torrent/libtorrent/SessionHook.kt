/*
 * A hook of one TorrentSession, tagged by kind, that the session hands to the collaborators it
 * builds: 0 is the read gate's hook, 1 the read hook, 2 and 3 the eviction and pressure hooks of
 * the memory and hybrid pools. Those collaborators keep it as given.
 */
package org.tordelor.torrent.libtorrent

class SessionHook(val session: TorrentSession, val kind: Int)

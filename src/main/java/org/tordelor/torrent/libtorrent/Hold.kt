/*
 * A holder of a session taken through TorrentSession.acquire for a purpose other than Preparation.
 */
package org.tordelor.torrent.libtorrent

import streaming.HoldPurpose

class Hold(val session: Any, val purpose: HoldPurpose)

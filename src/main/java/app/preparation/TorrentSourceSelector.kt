/*
 * The part of playback preparation that picks the torrent source to play: it opens candidates and
 * races them, and closes the stream session of every candidate that was opened but did not become
 * the pick (an attempt overtaken by another, or dropped because the viewer chose another source).
 */
package app.preparation

import app.torrent2.TorrentSession

class TorrentSourceSelector {
    /** Closes the stream session of a candidate that is not played. */
    fun closeSession(session: TorrentSession) {
        session.close()
    }
}

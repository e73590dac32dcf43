/*
 * Knows which phase a stream session is in now; TorrentSession pairs each rate sample with the
 * current phase.
 */
package policy

import app.torrent2.SessionPhase

interface PhaseTracker {
    fun current(): SessionPhase
}

/*
 * The piece ledger TicketCache keeps its placements in (its ledger field, made with room for 22).
 * A record claims its TorrentPlacement here before its sidecar payload is taken and gives it back
 * through releasePlacement when the record closes or its construction fails. canAcquire tells a
 * fresh acquisition whether there is room and neither of the torrent's hashes is already placed.
 * TicketCache calls it only under its own lock, so the ledger does no locking of its own.
 */
package app.pieces

import app.storage2.AcquireResult
import app.storage2.TorrentPlacement
import app.torrent.identity.TorrentIdentity

class PlacementLedger(private val capacity: Int) {
    private val placements = LinkedHashMap<String, TorrentPlacement>()

    fun canAcquire(identity: TorrentIdentity): Boolean =
        placements.size < capacity &&
            (identity.infoHashV1 == null || identity.infoHashV1 !in placements) &&
            (identity.infoHashV2 == null || identity.infoHashV2 !in placements)

    fun acquireLedger(placement: TorrentPlacement): AcquireResult = when {
        placement.infoHash in placements -> AcquireResult.AlreadyHeld
        placements.size >= capacity -> AcquireResult.Full
        else -> {
            placements[placement.infoHash] = placement
            AcquireResult.Acquired
        }
    }

    /** Returns false when this exact placement was not held. */
    fun releasePlacement(placement: TorrentPlacement): Boolean =
        placements.remove(placement.infoHash, placement)
}

/*
 * Adds a torrent to the native session for the add tasks (AddTorrentTask, ResumeCheckTask). The
 * request carries the add parameters, the session, the proof of pieces on disk and the steps run
 * around the add; the record (TorrentState2) gives the save path and, for a torrent kept in
 * segments, its placement. A placement is checked open before anything is added, and the pieces
 * the parameters already claim become the record's piece selection. The trackers and their tiers
 * are returned as they stood before the proof wrote into the parameters. Written for the callers
 * in place of the merged AppHelpers.addTorrent, whose segment-manifest recovery rests on a
 * segment store the project does not hold.
 */
package app.player

import app.torrent2.PlaybackSession
import java.io.File
import java.util.BitSet
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.error_code
import org.tordelor.torrent.libtorrent.PieceSelection
import org.tordelor.torrent.libtorrent.TorrentPlacementUnconfirmedException
import org.tordelor.torrent.libtorrent.TorrentState2
import org.tordelor.torrent.libtorrent.UnprovenStatus
import session.TorrentAddRequest

/** The tracker urls of an add and the tier of each, in the order the parameters list them. */
data class AddedTrackers(val trackers: List<String>, val tiers: List<Int>)

object TorrentAdds {

    /**
     * Prepares the parameters and adds the torrent to request.session. skipCheck spares the full
     * file check (an earlier on-disk measurement proved the files); a segment placement never
     * skips it. Any refusal throws TorrentPlacementUnconfirmedException, and then request.handle
     * stays null and onAdded is not called.
     */
    @JvmStatic
    internal fun addTorrent(request: TorrentAddRequest, ticket: TorrentState2, skipCheck: Boolean, storage: PlaybackSession): AddedTrackers {
        val params = request.params.swig()
        val placement = ticket.events
        // Pieces held in memory have no segment files to place.
        if (storage == PlaybackSession.Memory) {
            require(placement == null)
        }
        if (placement != null) {
            // The segments prove their own pieces, so no adder may write proof into the params.
            require(!skipCheck)
            require(request.status === UnprovenStatus)
            placement.checkOpen()
            if (!placement.payload.mkdirs() && !placement.payload.isDirectory) {
                throw TorrentPlacementUnconfirmedException()
            }
            val have = params.get_have_pieces()
            val havePieces = BitSet(have.size())
            for (i in 0 until have.size()) {
                if (have.get_bit(i)) havePieces.set(i)
            }
            ticket.pendingStop = PieceSelection(ticket.peerState.bus, placement, havePieces)
        }
        // The record's infoHash field holds the save path TicketCache chose for it.
        params.setSave_path(placement?.payload?.absolutePath ?: File(ticket.infoHash).absolutePath)
        params.setFlags(params.getFlags().or_(TorrentFlags.UPLOAD_MODE))
        if (skipCheck) {
            params.setFlags(params.getFlags().or_(TorrentFlags.NO_VERIFY_FILES))
        }
        val snapshot = AddedTrackers(ArrayList(params.getTrackers()), ArrayList(params.getTracker_tiers()))
        request.status.addTorrent(params)
        // Added last, so the adder cannot clear it: a second add of the same torrent fails.
        params.setFlags(params.getFlags().or_(TorrentFlags.DUPLICATE_IS_ERROR))
        val error = error_code()
        try {
            request.beforeAdd.invoke()
            val handle = TorrentHandle(request.session.swig().add_torrent(params, error))
            if (error.failed() || !handle.isValid) {
                throw TorrentPlacementUnconfirmedException()
            }
            request.handle = handle
            request.onAdded.invoke(handle)
        } finally {
            error.delete()
        }
        return snapshot
    }
}

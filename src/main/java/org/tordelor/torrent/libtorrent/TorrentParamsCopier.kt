/*
 * Seeds a new torrent's native add params from an existing params object. The have bitmap, merkle
 * trees, tree mask, verified leaf hashes and file priorities are copied across, along with a piece
 * priority vector reduced to zero or Ignore. With skipUnfinished the unfinished-pieces map is
 * replaced by an empty one; otherwise it is copied. getHandle returns the pending receipt taken
 * from claims at construction.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.byte_vector
import org.libtorrent4j.swig.int_bitfield_map
import org.libtorrent4j.Priority

/**
 * [TorrentAdder] that copies piece/file state from an existing native
 * [add_torrent_params] into the new torrent's params.
 */
internal class TorrentParamsCopier(
    private val torrentParams: add_torrent_params,
    claims: ReceiptClaims,
    /** When set, unfinished pieces are reset instead of copied. */
    private val skipUnfinished: Boolean
) : TorrentAdder {
    /**
     * Read once at construction, so every getHandle call returns this same object.
     */
    private val pieceClaims = claims.pending

    override fun addTorrent(params: add_torrent_params) {
        // Zero priorities stay zero; every other priority becomes Ignore's value.
        fun copyPriorities(src: byte_vector, target: add_torrent_params) {
            // A temporary native vector is built and freed with delete after it is set; for
            // example, source priorities 0, 4, 7 become 0, Ignore, Ignore.
            val v = byte_vector()
            for (i in 0 until src.size) {
                v.add(if (src.get(i).toInt() == 0) 0 else Priority.IGNORE.swig().toByte())
            }
            target.set_piece_priorities(v)
            v.delete()
        }
        if (skipUnfinished) {
            params.set_have_pieces(torrentParams.get_have_pieces())
            params.set_merkle_trees(torrentParams.get_merkle_trees())
            params.set_merkle_tree_mask(torrentParams.get_merkle_tree_mask())
            params.set_verified_leaf_hashes(torrentParams.get_verified_leaf_hashes())
            copyPriorities(torrentParams.get_piece_priorities(), params)
            params.set_file_priorities(torrentParams.get_file_priorities())
            // The empty native map is freed in finally, even if setting it throws.
            val emptyUnfinished = int_bitfield_map()
            try {
                params.set_unfinished_pieces(emptyUnfinished)
            } finally {
                emptyUnfinished.delete()
            }
        } else {
            params.set_have_pieces(torrentParams.get_have_pieces())
            params.set_unfinished_pieces(torrentParams.get_unfinished_pieces())
            params.set_merkle_trees(torrentParams.get_merkle_trees())
            params.set_merkle_tree_mask(torrentParams.get_merkle_tree_mask())
            params.set_verified_leaf_hashes(torrentParams.get_verified_leaf_hashes())
            copyPriorities(torrentParams.get_piece_priorities(), params)
            params.set_file_priorities(torrentParams.get_file_priorities())
        }
    }

    override fun getHandle(): PendingReceipt = pieceClaims
}

/*
 * Reads a torrent's download queue into a native vector, tallies it into a PartialPieces and
 * always frees the vector afterwards.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.partial_piece_info_vector
import org.libtorrent4j.swig.torrent_handle

object DownloadQueueStats {

    /**
     * Aggregate libtorrent's `get_download_queue()`: the number of queued
     * pieces, the partially done ones (0 < done < blocksInPiece) with their
     * done and total bytes, the fully done ones with their bytes, and the
     * writing and requested block counts. A block counts as at most 16 KiB.
     */
    @JvmStatic
    fun computeQueueStats(
        handle: torrent_handle,
        blockSize: Int,
    ): PartialPieces {
        val queue = partial_piece_info_vector()
        try {
            handle.get_download_queue(queue)
            // Block counts convert to bytes at this size: a blockSize of 32768 gives 16384 per
            // block, while 8192 stays 8192.
            val perBlockBytes = blockSize.coerceAtMost(16 * 1024).toLong()

            var sumBlocksInPiece = 0L
            var sumDoneBlocks = 0L
            var sumWritingBlocks = 0
            var sumRequestedBlocks = 0
            var incompletePiecesPartial = 0

            var completePieces = 0

            var pieceBytesCompletePieces = 0L

            val size = queue.size
            for (i in 0 until size) {
                val byIndex = queue.get(i)
                val blocksInPiece = byIndex.blocks_in_piece
                // Blocks being written count as done, so a piece whose blocks are all finished or
                // writing is treated as complete.
                val done = byIndex.finished.plus(byIndex.writing)

                sumWritingBlocks += byIndex.writing
                sumRequestedBlocks += byIndex.requested

                // Example: 8 blocks with 3 finished and 2 writing gives done 5, a partial piece
                // adding 5 and 8 blocks, reported as 81920 and 131072 bytes at 16384 per block;
                // pieces with done 0 count only toward the queue size and block totals.
                if (done >= blocksInPiece) {
                    completePieces += 1
                    pieceBytesCompletePieces += blocksInPiece.toLong()
                } else if (done > 0) {
                    incompletePiecesPartial += 1
                    sumDoneBlocks += done
                    sumBlocksInPiece += blocksInPiece
                }
            }

            return PartialPieces(
                queue.size,
                incompletePiecesPartial,
                sumDoneBlocks * perBlockBytes,
                sumBlocksInPiece * perBlockBytes,
                completePieces,
                pieceBytesCompletePieces * perBlockBytes,
                sumWritingBlocks,
                sumRequestedBlocks,
            )
        } finally {
            queue.delete()
        }
    }
}

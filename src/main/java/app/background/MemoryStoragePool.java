/*
 * Owns a native memory storage pool, known by a long handle, and sends every per-torrent query and
 * setting through libtorrent_ext. Each operation calls acquireHandle, which takes the read lock
 * and checks the handle, and then releases that lock with unlockRead in a finally block, so many
 * operations can run at once. close takes the write lock, so it waits for every running call,
 * frees the pool and zeroes the handle. Any call after that fails with IllegalStateException.
 */
package app.background;

import app.pieces.PieceBitmaps;

import app.util.IntHashUtils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.libtorrent4j.InfoHash;
import org.libtorrent4j.TorrentHandle;
import org.libtorrent4j.swig.bitfield;
import org.libtorrent4j.swig.info_hash_t;
import org.libtorrent4j.swig.libtorrent_ext;
import org.libtorrent4j.swig.torrent_handle;

final public class MemoryStoragePool implements AutoCloseable {

    /**
     * The read side guards each use of poolHandle; only close takes the write side, because it
     * invalidates the handle.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Zero means closed, and acquireHandle checks for it.
     */
    public long poolHandle;

    public MemoryStoragePool() {
        this.poolHandle = libtorrent_ext.memoryPoolNew(0);
    }

    public final void setPiecePolicy(TorrentHandle th, int piece, int policy, int... boundary) {
        torrent_handle handle = th.swig();
        // The policy code is converted before the lock is taken, so a failed conversion never
        // leaves the read lock held.
        int policyValue = IntHashUtils.toNativePolicy(policy);
        long ph = acquireHandle();
        try {
            libtorrent_ext.memoryPoolSetPolicy(ph, handle, piece, policyValue, boundary);
        } finally {
            unlockRead();
        }
    }

    // Takes the read lock; the caller releases it with unlockRead().
    public final long acquireHandle() {
        lock.readLock().lock();
        long h = poolHandle;
        // The lock is dropped before throwing, because callers call acquireHandle outside their
        // try, so their finally block never runs when it fails.
        if (h == 0L) {
            lock.readLock().unlock();
            throw new IllegalStateException("MemoryStoragePool is closed");
        }
        return h;
    }

    public final PieceBitmaps snapshot(TorrentHandle th) {
        torrent_handle handle = th.swig();
        long ph = acquireHandle();
        try {
            // The native call fills five fresh bitfields and seven long counters, and PieceBitmaps
            // then wraps them.
            bitfield[] bitmaps = new bitfield[5];
            for (int i = 0; i < bitmaps.length; i++) bitmaps[i] = new bitfield();
            long[] retired = new long[7];
            libtorrent_ext.memoryPoolSnapshot(ph, handle, bitmaps, retired);
            return new PieceBitmaps(bitmaps, retired);
        } finally {
            unlockRead();
        }
    }

    public final long retiredBytes() {
        long ph = acquireHandle();
        try {
            return libtorrent_ext.memoryPoolRetiredBytes(ph);
        } finally {
            unlockRead();
        }
    }

    public final void setLimit(TorrentHandle th, long bytes) {
        torrent_handle handle = th.swig();
        long ph = acquireHandle();
        try {
            libtorrent_ext.memoryPoolSetLimit(ph, handle, bytes);
        } finally {
            unlockRead();
        }
    }

    public final void setPolicy(InfoHash hashes, int policy) {
        int policyValue = IntHashUtils.toNativePolicy(policy);
        long ph = acquireHandle();
        try {
            libtorrent_ext.memoryPoolSetPolicy(ph, hashes.swig(), policyValue);
        } finally {
            unlockRead();
        }
    }

    public final ForgetOutcome forgetPiece(TorrentHandle th, int piece) {
        torrent_handle handle = th.swig();
        // A one-element out parameter: the native side writes an index into it, and that index
        // picks one entry of IntHashUtils.values(4).
        int[] outReason = new int[1];
        long ph = acquireHandle();
        int result;
        try {
            result = libtorrent_ext.memoryPoolForgetPiece(ph, handle, piece, outReason);
        } finally {
            unlockRead();
        }
        // The OffsetMapper is built after the lock is released, since it needs only the returned
        // int and the reason index.
        return new ForgetOutcome(result, IntHashUtils.values(4)[outReason[0]]);
    }

    public final long spilledPieces() {
        long ph = acquireHandle();
        try {
            return libtorrent_ext.memoryPoolSpilledPieces(ph);
        } finally {
            unlockRead();
        }
    }

    public final HeldBytes heldBytes(TorrentHandle th) {
        torrent_handle handle = th.swig();
        // out[0] becomes pinned and out[1] becomes total in the returned HeldBytes.
        long[] out = new long[2];
        long ph = acquireHandle();
        try {
            libtorrent_ext.memoryPoolHeldBytes(ph, handle, out);
        } finally {
            unlockRead();
        }
        return new HeldBytes(out[0], out[1]);
    }

    public final InMemoryPieces inMemory(TorrentHandle th) {
        torrent_handle handle = th.swig();
        bitfield resident = new bitfield();
        bitfield failed = new bitfield();
        long ph = acquireHandle();
        try {
            libtorrent_ext.memoryPoolInMemory(ph, handle, resident, failed);
        } finally {
            unlockRead();
        }
        // Each bitfield is wrapped with a null torrent_status; resident goes first in the chain
        // and failed last.
        return new InMemoryPieces(new PieceStatus(resident, null), new PieceStatus(failed, null));
    }

    public final long pendingPersistBytes(TorrentHandle th) {
        torrent_handle handle = th.swig();
        long ph = acquireHandle();
        try {
            return libtorrent_ext.memoryPoolPendingPersistBytes(ph, handle);
        } finally {
            unlockRead();
        }
    }

    public final int persistFailures(TorrentHandle th) {
        torrent_handle handle = th.swig();
        long ph = acquireHandle();
        try {
            return libtorrent_ext.memoryPoolPersistFailures(ph, handle);
        } finally {
            unlockRead();
        }
    }

    public final void unlockRead() {
        lock.readLock().unlock();
    }

    @Override
    public final void close() {
        // Blocks until every read-locked call has finished, so the native pool is never freed
        // while an operation is using it.
        lock.writeLock().lock();
        try {
            long ph = poolHandle;
            // The zero check makes a second close do nothing.
            if (ph != 0L) {
                libtorrent_ext.memoryPoolDelete(ph);
                poolHandle = 0L;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Where [piece] of the torrent is: in memory, a failed memory copy, on disk (the torrent has it
     * outside the pool), or missing. Read from the pool's in-memory bitmaps and the handle.
     */
    public final PieceLocation locatePiece(TorrentHandle th, int piece) {
        InMemoryPieces pieces = inMemory(th);
        bitfield resident = pieces.status.bitfield2;
        bitfield failed = pieces.failed.bitfield2;
        if (piece < resident.size() && resident.get_bit(piece)) return new PieceLocation(PieceLocation.Place.MEMORY);
        if (piece < failed.size() && failed.get_bit(piece)) return new PieceLocation(PieceLocation.Place.FAILED);
        if (th.havePiece(piece)) return new PieceLocation(PieceLocation.Place.DISK);
        return new PieceLocation(PieceLocation.Place.MISSING);
    }
}

/*
 * Stands in for libtorrent_ext, the JNI class of the app's patched libtorrent that no registry
 * serves: its in-memory piece pool (memoryPool*) and forgetPiece. The stand-in engine
 * (libtorrent_jni) keeps every piece on disk, so memoryOnlySupported() answers false and the pool
 * is empty: a pool handle is a plain counter, reads give 0 bytes (the reader goes on to read_piece
 * and the file), the counters are 0, and the settings and drops do nothing. Only the members the
 * project calls are here.
 */
package org.libtorrent4j.swig;

import java.util.concurrent.atomic.AtomicLong;

public class libtorrent_ext {

    private static final AtomicLong NEXT_POOL = new AtomicLong(1);

    public static boolean memoryOnlySupported() { return false; }

    public static long memoryPoolNew(long limit) { return NEXT_POOL.getAndIncrement(); }

    public static void memoryPoolDelete(long pool) { }

    public static void memoryPoolSetLimit(long pool, long bytes) { }

    public static void memoryPoolSetLimit(long pool, torrent_handle h, long bytes) { }

    public static void memoryPoolSetPolicy(long pool, torrent_handle h, int piece, int policy, int... boundary) { }

    public static void memoryPoolSetPolicy(long pool, info_hash_t hashes, int policy) { }

    public static void memoryPoolSetDiskIo(long pool, session_params params) { }

    public static void memoryPoolSetPersist(long pool, torrent_handle h, int file, int[] pieces) { }

    public static void memoryPoolPersist(long pool, torrent_handle h, int[] pieces) { }

    public static void memoryPoolFilterResume(long pool, torrent_handle h, add_torrent_params params) { }

    public static void memoryPoolForgetRecord(long pool, info_hash_t hashes) { }

    public static void memoryPoolDropOwner(long pool, torrent_handle h, int owner) { }

    /** Nothing is held, so nothing is forgotten: 0, reason index 0. */
    public static int memoryPoolForgetPiece(long pool, torrent_handle h, int piece, int[] outReason) { return 0; }

    public static int forgetPiece(torrent_handle h, int piece) { return 0; }

    /** No piece is in the pool: 0 bytes copied. */
    public static int memoryPoolRead(long pool, torrent_handle h, int piece, int offset, byte[] dst, int dstOff, int len) { return 0; }

    public static void memoryPoolSnapshot(long pool, torrent_handle h, bitfield[] bitmaps, long[] counters) { }

    public static void memoryPoolInMemory(long pool, torrent_handle h, bitfield resident, bitfield failed) { }

    public static void memoryPoolHeldBytes(long pool, torrent_handle h, long[] out) { }

    public static long memoryPoolHeldBytes(long pool) { return 0L; }

    public static long memoryPoolRetiredBytes(long pool) { return 0L; }

    public static long memoryPoolSpilledPieces(long pool) { return 0L; }

    public static long memoryPoolPendingPersistBytes(long pool, torrent_handle h) { return 0L; }

    public static int memoryPoolPersistFailures(long pool, torrent_handle h) { return 0; }

    public static long memoryPoolHashMissingBlocks(long pool) { return 0L; }
}

/*
 * Immutable pair of a PlayerCeilingLoadControl and its e_2 chunk-times value.
 */
package app.preload;

import w4.e_2;

public final class ChunkPair {
    public final PlayerCeilingLoadControl chunk;
    public final e_2 chunkTimes;

    public ChunkPair(PlayerCeilingLoadControl chunk, e_2 chunkTimes) {
        this.chunk = chunk;
        this.chunkTimes = chunkTimes;
    }
}

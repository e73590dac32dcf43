/*
 * The two bitmaps MemoryStoragePool.inMemory reads from the native pool for one torrent: status,
 * the pieces resident in memory now, and failed, the pieces whose memory copy failed. The forget
 * pass of a stream session checks a piece's bit in status before it lets the piece go.
 */
package app.background;

public final class InMemoryPieces {
    public final PieceStatus status;
    public final PieceStatus failed;

    public InMemoryPieces(PieceStatus status, PieceStatus failed) {
        this.status = status;
        this.failed = failed;
    }
}

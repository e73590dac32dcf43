/*
 * What the native pool answered when MemoryStoragePool.forgetPiece asked it to drop one piece:
 * code is the native result (0 when the piece was let go), mode the pool's reason, one of the
 * four values 1..4 of the reason (1 and 4 free the piece's memory, 2 drops it with an alert).
 * The forget pass of a stream session reads both.
 */
package app.background;

public final class ForgetOutcome {
    public final int code;
    public final int mode;

    public ForgetOutcome(int code, int mode) {
        this.code = code;
        this.mode = mode;
    }
}

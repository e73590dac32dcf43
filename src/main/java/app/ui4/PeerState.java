/*
 * Plain mutable holder for handshake, bitfield, connection, progress, result and timestamp.
 */
package app.ui4;

public final class PeerState {
    public p2.k_2 handshake;
    public p2.b_2 bitfield;
    public i2.d_2 connection;
    public d2.g0_2 progress;
    public Object result;
    public long timestamp;
}

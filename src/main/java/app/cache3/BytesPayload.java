/*
 * PayloadSource variant that keeps a reference to an in-memory byte array, without copying it.
 */
package app.cache3;

public final class BytesPayload implements PayloadSource {
    public final byte[] payload;

    public BytesPayload(byte[] payload) {
        this.payload = payload;
    }
}

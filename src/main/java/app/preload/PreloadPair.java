/*
 * Immutable pair of a nullable microsecond time and the preload buffer allowance that goes with
 * it.
 */
package app.preload;

public final class PreloadPair {
    public final Long timeUs;
    public final PreloadBufferAllowance allowance;

    public PreloadPair(Long timeUs, PreloadBufferAllowance preloadBufferAllowance) {
        this.timeUs = timeUs;
        this.allowance = preloadBufferAllowance;
    }
}

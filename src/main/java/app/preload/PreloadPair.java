/*
 * Immutable pair of a player's nullable buffer ceiling in bytes and the preload buffer allowance
 * that goes with it.
 */
package app.preload;

public final class PreloadPair {
    public final Long ceiling;
    public final PreloadBufferAllowance allowance;

    public PreloadPair(Long ceiling, PreloadBufferAllowance preloadBufferAllowance) {
        this.ceiling = ceiling;
        this.allowance = preloadBufferAllowance;
    }
}

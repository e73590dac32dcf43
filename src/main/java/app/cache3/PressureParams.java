/*
 * Validated settings for memory-pressure handling: an on/off switch, a byte cap, permanent
 * headroom, an available-memory floor, a PSI hold time in microseconds, a refault page count and a
 * low-swap percentage. The constructor rejects bad combinations, so any instance that exists
 * satisfies the ranges checked there. A hold time of 120000 ms is not a field. It appears only as
 * a constant in hashCode and toString, so it never affects equality.
 */
package app.cache3;

import hashing.HashUtil;
import text.FormatUtil;
import app.format.LambdaCache;

public final class PressureParams {
    public final boolean enabled;
    public final long capBytes;
    public final long permanentHeadroomBytes;
    public final long availableFloorBytes;
    public final long psiHoldUs;
    public final long refaultBackPages;
    public final int swapLowPercent;

    public PressureParams(boolean enabled, long capBytes, long permanentHeadroomBytes, long availableFloorBytes, long psiHoldUs, long refaultBackPages, int swapLowPercent) {
        this.enabled = enabled;
        this.capBytes = capBytes;
        this.permanentHeadroomBytes = permanentHeadroomBytes;
        this.availableFloorBytes = availableFloorBytes;
        this.psiHoldUs = psiHoldUs;
        this.refaultBackPages = refaultBackPages;
        this.swapLowPercent = swapLowPercent;
        // Every check throws the same Failed requirement. message, so the text does not say which
        // rule failed. The fields are assigned before the checks, but a failing instance is never
        // returned.
        if (capBytes < 0 || permanentHeadroomBytes < 0) throw new IllegalArgumentException("Failed requirement.");
        if (availableFloorBytes <= 0) throw new IllegalArgumentException("Failed requirement.");
        if (psiHoldUs <= 0 || refaultBackPages <= 0) throw new IllegalArgumentException("Failed requirement.");
        // swapLowPercent must lie in 1..99 inclusive; both 0 and 100 throw.
        if (1 > swapLowPercent || 100 <= swapLowPercent) throw new IllegalArgumentException("Failed requirement.");
        // Only enabled settings must keep the headroom within the cap. A 1 GiB cap with 2 GiB
        // headroom throws when enabled but is accepted when disabled.
        if (enabled && permanentHeadroomBytes > capBytes) throw new IllegalArgumentException("Failed requirement.");
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PressureParams)) return false;
        PressureParams params = (PressureParams) other;
        if (this.enabled != params.enabled) return false;
        if (this.capBytes != params.capBytes) return false;
        if (this.permanentHeadroomBytes != params.permanentHeadroomBytes) return false;
        if (this.availableFloorBytes != params.availableFloorBytes) return false;
        if (this.psiHoldUs != params.psiHoldUs) return false;
        if (this.refaultBackPages != params.refaultBackPages) return false;
        return this.swapLowPercent == params.swapLowPercent;
    }

    @Override
    public final int hashCode() {
        int hash = Boolean.hashCode(this.enabled) * 31;
        hash = HashUtil.mixLong(hash, 31, this.capBytes);
        hash = HashUtil.mixLong(hash, 31, this.permanentHeadroomBytes);
        hash = HashUtil.mixLong(hash, 31, this.availableFloorBytes);
        hash = HashUtil.mixLong(hash, 31, this.psiHoldUs);
        hash = HashUtil.mixLong(hash, 31, this.refaultBackPages);
        // Mixes a fixed 120000 into the slot where a field would sit, matching holdMs in toString;
        // since every instance gets the same value, it cannot tell instances apart.
        hash = HashUtil.mixLong(hash, 31, 120000L);
        return Integer.hashCode(this.swapLowPercent) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Params(enabled=");
        sb.append(this.enabled);
        sb.append(", capBytes=");
        sb.append(this.capBytes);
        FormatUtil.appendField(sb, ", permanentHeadroomBytes=", this.permanentHeadroomBytes, ", availableFloorBytes=");
        sb.append(this.availableFloorBytes);
        FormatUtil.appendField(sb, ", psiHoldUs=", this.psiHoldUs, ", refaultBackPages=");
        LambdaCache.appendLongThenInt(sb, this.refaultBackPages, ", holdMs=120000, swapLowPercent=", this.swapLowPercent);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Parameter object with no fields: stallMs, windowMs, drainLimitMs, absorbLimitMs and maxEvictions
 * exist only as constants in toString. All instances are equal, and hashCode mixes those same
 * constants, so every instance has one fixed hash.
 */
package app.cache3;

import hashing.HashUtil;

public final class PressureLimits {
    @Override
    public final boolean equals(Object o) {
        return this == o || (o instanceof PressureLimits);
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(2000L) * 31;
        result = HashUtil.mixLong(result, 31, 2000L);
        result = HashUtil.mixLong(result, 31, 30000L);
        result = HashUtil.mixLong(result, 31, 5000L);
        return Integer.hashCode(3) + result;
    }

    @Override
    public final String toString() {
        return "Limits(stallMs=2000, windowMs=2000, drainLimitMs=30000, absorbLimitMs=5000, maxEvictions=3)";
    }
}

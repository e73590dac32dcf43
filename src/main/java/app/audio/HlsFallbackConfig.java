/*
 * Configuration value with no fields: every threshold is a constant written into hashCode and
 * toString. As a result all instances are equal and hash alike. The same numbers appear as
 * literals in StallTracker.decideSwitch and recordSwitch.
 */
package app.audio;

import hashing.HashUtil;

public final class HlsFallbackConfig {
    /**
     * With no state to compare, any two instances are equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HlsFallbackConfig)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts from 2 times 31, then passes the running value, 31 and each long constant through
        // j.p_2.b in the order toString lists them, and adds the hash of 3 last; the result is the
        // same on every call.
        return Integer.hashCode(3) + HashUtil.mixLong(
                HashUtil.mixLong(
                        HashUtil.mixLong(
                                HashUtil.mixLong(
                                        HashUtil.mixLong(
                                                HashUtil.mixLong(
                                                        HashUtil.mixLong(
                                                                HashUtil.mixLong(
                                                                        HashUtil.mixLong(Integer.hashCode(2) * 31, 31, 30000L),
                                                                        31,
                                                                        5000L),
                                                                31,
                                                                60000L),
                                                        31,
                                                        20000L),
                                                31,
                                                60000L),
                                        31,
                                        10000L),
                                31,
                                60000L),
                        31,
                        15000L),
                31,
                30000L);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("HlsFallbackConfig(rebufferCountThreshold=2, rebufferWindowMs=30000, cumulativeStallThresholdMs=5000, earlyWindowMs=60000, longStallThresholdMs=20000, longStallWindowMs=60000, shortBufferThresholdMs=10000, minSwitchIntervalMs=60000, graceWindowMs=15000, decoderRecoveryMinProgressMs=30000, decoderRecoveryMaxAttempts=");
        // The final setting, 3, is appended after the fixed prefix text.
        sb.append(3);
        sb.append(")");
        return sb.toString();
    }
}

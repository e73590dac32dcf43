/*
 * Has no fields: the player thresholds exist only as constants folded into hashCode and written
 * out by toString.
 */
package app.player;

import app.util.IntHashUtils;
import hashing.HashUtil;

// All thresholds are fixed values, so every instance is equal and hashes alike.
public final class PlayerBehaviorConfig {

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayerBehaviorConfig)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The chain takes the constants in the same order toString lists them, from the false flag
        // through the 5000 value, multiplying by 31 between steps. A threshold changed in one
        // place must be changed in the other.
        int b = HashUtil.mixLong(HashUtil.mixLong(IntHashUtils.mixInt(3,
                HashUtil.mixLong(IntHashUtils.mixInt(2,
                HashUtil.mixBoolean(HashUtil.mixBoolean(HashUtil.mixBoolean(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(IntHashUtils.mixInt(2,
                Boolean.hashCode(false) * 31, 31), 31, 30000L), 31, 5000L), 31, 60000L), 31, 20000L), 31, 60000L), 31,
                10000L), 31, 60000L), 31, 15000L), 31, 30000L), 31, true), 31, true), 31, false), 31), 31, 30000L), 31),
                31, 10000L), 31, 5000L);
        // The last threshold, waitScreenDelayMs, is added outside the chain with no further
        // multiply.
        return Long.hashCode(3000L) + b;
    }

    @Override
    public final String toString() {
        // Editing a value here alone would make toString disagree with the constants that hashCode
        // uses.
        return "PlayerBehaviorConfig(startupRequireSustainableRate=false, rebufferCountThreshold=2, rebufferWindowMs=30000, cumulativeStallThresholdMs=5000, earlyWindowMs=60000, longStallThresholdMs=20000, longStallWindowMs=60000, shortBufferThresholdMs=10000, minSwitchIntervalMs=60000, graceWindowMs=15000, degradedReadyTimeoutMs=30000, starvationResponse=true, startupStepDown=true, qualityReturn=false, maxAutoProbes=2, decoderRecoveryMinProgressMs=30000, decoderRecoveryMaxAttempts=3, decoderRecoveryFirstFrameTimeoutMs=10000, videoFreezeRecoveryMs=5000, waitScreenDelayMs=3000)";
    }
}

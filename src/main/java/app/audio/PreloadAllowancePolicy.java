/*
 * Policy value with no fields; its four settings are fixed constants shown by toString, so all
 * instances are equal and share one hash.
 */
package app.audio;

import hashing.HashUtil;

public final class PreloadAllowancePolicy {
    public PreloadAllowancePolicy() {
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreloadAllowancePolicy)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds false, then 0, then false through j.p_2 helpers and adds the hash of true, in the
        // order toString lists the settings.
        return Boolean.hashCode(true) + HashUtil.mixBoolean(HashUtil.mixLong(Boolean.hashCode(false) * 31, 31, 0L), 31, false);
    }

    public final String toString() {
        return "PreloadAllowancePolicy(retryUnusedOnNextPlayingAim=false, maxExtraIncreaseBytes=0, allowInitialPausedAllowance=false, allowMovingAllowance=true)";
    }
}

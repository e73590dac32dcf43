/*
 * Mutable playback bookkeeping: last duration and position (null until set), last played time
 * starting at -1, last update time, and an observable Boolean state.
 */
package app.player;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;

public final class SeekState {
    public Long lastDurationMs;
    public Long lastPositionMs;
    public final MutableState isBuffering;
    public long lastPlayedMs = -1;
    public long lastUpdateMs;

    public SeekState() {
        Boolean bool = Boolean.FALSE;
        SnapshotMutationPolicy policy = SnapshotStateKt.structuralEqualityPolicy();
        this.isBuffering = SnapshotStateKt.mutableStateOf(bool, policy);
    }

    /**
     * Returns the isBuffering state's current value, which starts as false.
     */
    public final boolean isPlaying() {
        return ((Boolean) this.isBuffering.getValue()).booleanValue();
    }
}

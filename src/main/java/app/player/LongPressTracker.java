/*
 * Holds at most one active LongPressRepeater and the main-looper Handler it posts on, so repeat
 * steps run on the main thread.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;

public final class LongPressTracker {
    public static final Object Companion = new Object();
    public LongPressRepeater pending;

    public final LinkedHashMap pendingByKey = new LinkedHashMap();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LongPressTracker() {
    }

    /**
     * Only the active repeater's posted run is removed; with nothing pending, this just leaves
     * pending null.
     */
    public final void clear() {
        // Cancel the active repeater's queued callback and forget it.
        LongPressRepeater activeRepeater = this.pending;
        if (activeRepeater != null) {
            handler.removeCallbacks(activeRepeater);
        }
        this.pending = null;
    }
}

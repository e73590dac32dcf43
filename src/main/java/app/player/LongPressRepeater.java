/*
 * Repeats a step while a button is held. The first step fires 500 ms after the key went down, each
 * later one 250 ms after the previous, and the step value given to the callback grows with hold
 * time. It posts itself on the tracker's main-thread handler and keeps going only while it is
 * still the tracker's pending repeater and lastPressTime shows a recent repeat event.
 */
package app.player;

import android.os.SystemClock;
import android.view.ViewConfiguration;

public final class LongPressRepeater implements Runnable {

    // Time of the most recent repeat event — compared in run() against
    // ViewConfiguration.getKeyRepeatDelay() to confirm the button is still held.
    public Long lastPressTime;

    // Guards against calling handler.postAtTime twice for the same tick;
    // cleared at the start of each run() before the next post.
    public boolean scheduled;

    public final LongPressTracker tracker;

    public final ButtonKey key;

    /**
     * Uptime ms of the initial press; the first repeat time and the held duration are both
     * measured from it.
     */
    public final long downTime;

    /**
     * Returns true to keep repeating; false makes run() clear the tracker.
     */
    public final kotlin.jvm.functions.Function1 onRepeat;

    // Next scheduled repeat time, advances to 250 ms after now on every reschedule.
    public long nextRepeatTime;

    public LongPressRepeater(LongPressTracker tracker, ButtonKey key, long downTime, kotlin.jvm.functions.Function1 onRepeat) {
        this.tracker = tracker;
        this.key = key;
        this.downTime = downTime;
        this.onRepeat = onRepeat;
        // The first repeat fires 500 ms after the key went down.
        this.nextRepeatTime = downTime + 500L;
    }

    public final void schedule() {
        // Ask the main-thread Handler to call run() at nextRepeatTime; if it
        // returns true we mark scheduled so this tick won't be posted again.
        if (this.scheduled) {
            return;
        }
        // postAtTime uses the uptime clock, the same one run() reads. A false return leaves
        // scheduled false, so a later call can try again.
        this.scheduled = this.tracker.handler.postAtTime(this, this.nextRepeatTime);
    }

    @Override
    public final void run() {
        this.scheduled = false;
        long nowMs = SystemClock.uptimeMillis();
        Long latest = this.lastPressTime;
        // Held means a repeat event came within twice the system key-repeat delay; with a 50 ms
        // delay, the last event must be at most 100 ms old. A null lastPressTime counts as not
        // held.
        boolean isHeld = latest != null && nowMs - latest <= ((long) ViewConfiguration.getKeyRepeatDelay()) * 2L;
        // Stop when this repeater is no longer the tracker's active one or the
        // button is no longer held.
        LongPressTracker tracker = this.tracker;
        // Returning here does not clear the tracker, so pending may still point to this repeater.
        if (tracker.pending != this || !isHeld) {
            return;
        }
        // Hold duration drives interval selection.
        long heldMs = nowMs - this.downTime;
        // Under 1000 ms held gives 10000, from 1000 up to under 3000 gives 30000, and 3000 or more
        // gives 60000. For example, held 1500 ms passes 30000.
        long intervalMs = heldMs >= 3000L ? 60000L : heldMs >= 1000L ? 30000L : 10000L;
        if (!((Boolean) this.onRepeat.invoke(intervalMs)).booleanValue()) {
            // The callback declined the step; stop repeating.
            tracker.clear();
        } else {
            // Re-schedule 250 ms later.
            this.nextRepeatTime = nowMs + 250L;
            this.schedule();
        }
    }
}

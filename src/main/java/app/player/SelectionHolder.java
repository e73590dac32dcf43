/*
 * Holds the current Selection in selectionState and numbers each new selection with a running
 * counter. select opens a selection, updatePosition adapts it when the duration changes, and reset
 * sets it to null. Callers read the latest value through getSelection.
 */
package app.player;


public final class SelectionHolder {
    /**
     * Only increases, and only in select, so a later selection always gets a larger opening than
     * an earlier one.
     */
    public long counter;
    public final androidx.compose.runtime.MutableState selectionState = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(null, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());

    public final void reset() {
        getSelection();
        setSelection(null);
    }

    public final Selection getSelection() {
        return (Selection) selectionState.getValue();
    }

    public final void select(long position, long duration, DrawTarget drawTarget) {
        getSelection();
        // position is passed through coerceIn with bounds 0 and duration, and the result becomes
        // both startMs and positionMs.
        long clamped = kotlin.ranges.RangesKt.coerceIn(position, 0L, duration);
        // Each new selection gets the next opening number.
        counter = this.counter + 1;
        // Because counter is incremented before this call, the first selection gets opening 1.
        // Every new selection starts with moved false.
        setSelection(new Selection(this.counter, drawTarget, clamped, clamped, duration, false));
    }

    public final void setSelection(Selection selection) {
        this.selectionState.setValue(selection);
    }

    public final void updatePosition(long duration) {
        Selection selection = getSelection();
        if (selection != null) {
            long positionMs = selection.positionMs;
            // Nothing changes when there is no selection, when the new duration is zero or
            // negative, or when it equals the stored duration.
            if (duration > 0 && selection.durationMs != duration) {
                long startMs = selection.startMs;
                if (startMs > duration) {
                    startMs = duration;
                }
                // Both positions are capped at the new duration. For example, with start 90000,
                // position 120000 and new duration 100000, start stays 90000 and position becomes
                // 100000.
                if (positionMs > duration) {
                    positionMs = duration;
                }
                // Mask 35 leaves 0x10 clear, so the new duration is taken, and sets 0x20, so the
                // moved flag is kept; opening and origin are always copied.
                setSelection(Selection.copy(selection, startMs, positionMs, duration, 35));
            }
        }
    }
}

/*
 * Holds three delegate objects created for each instance. Only enabled$delegate is exposed:
 * getEnabled unboxes its value as a Boolean, and setEnabled boxes the new value into it.
 */
package app.player;

public final class FlagState {
    public final androidx.compose.runtime.MutableState enabled$delegate = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(Boolean.FALSE, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
    public final androidx.compose.ui.focus.FocusRequester audioSession$delegate = new androidx.compose.ui.focus.FocusRequester();
    public final androidx.compose.runtime.MutableIntState count$delegate = androidx.compose.runtime.SnapshotIntStateKt.mutableIntStateOf(0);

    public final boolean getEnabled() {
        return (boolean) ((Boolean) enabled$delegate.getValue()).booleanValue();
    }

    public final void setEnabled(final boolean value) {
        enabled$delegate.setValue(value);
    }
}

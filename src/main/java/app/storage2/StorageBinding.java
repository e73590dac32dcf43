/*
 * Immutable pairing of a reader's shared ReaderContext with a DeletionKind value, with no logic of
 * its own.
 */
package app.storage2;

/** Binding of a reader's shared state to its entry. */
public final class StorageBinding {
    /** Shared state for this reader. */
    public final ReaderContext state;
    public final DeletionKind entry;

    public StorageBinding(ReaderContext state, DeletionKind entry) {
        this.state = state;
        this.entry = entry;
    }
}

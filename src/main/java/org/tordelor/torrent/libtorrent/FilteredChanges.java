/*
 * Immutable pair of a change list and a list of drop deadlines, with equality, hashing and a
 * string form based on both.
 */
package org.tordelor.torrent.libtorrent;

import java.util.List;

public final class FilteredChanges {
    public final List changes;
    /**
     * Declared as Object although the constructor only takes a List; equals and hashCode call
     * through it directly, so it must not be null.
     */
    public final Object dropDeadlines;

    public FilteredChanges(List changes, List dropDeadlines) {
        this.changes = changes;
        this.dropDeadlines = dropDeadlines;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FilteredChanges) {
                FilteredChanges that = (FilteredChanges) other;
                // Identity returns true; otherwise another FilteredChanges is equal only when both
                // its changes and its dropDeadlines are equal.
                if (this.changes.equals(that.changes) && this.dropDeadlines.equals(that.dropDeadlines)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.dropDeadlines.hashCode() + (this.changes.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The string starts with Filtered( rather than the class name.
        StringBuilder builder = new StringBuilder("Filtered(changes=");
        builder.append(this.changes);
        builder.append(", dropDeadlines=");
        builder.append(this.dropDeadlines);
        builder.append(")");
        return builder.toString();
    }
}

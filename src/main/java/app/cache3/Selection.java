/*
 * Value pairing a list of pieces with a shortfall in bytes, with equality and hashing over both.
 */
package app.cache3;

import java.util.List;

public final class Selection {
    /**
     * Held as Object and cast back by getPieces; the constructor only accepts a List, so the cast
     * holds for instances built here.
     */
    public final Object pieces;
    public final long shortfallBytes;

    public Selection(long shortfallBytes, List pieces) {
        this.pieces = pieces;
        this.shortfallBytes = shortfallBytes;
    }

    public final List getPieces() {
        return (List) this.pieces;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Selection)) return false;
        // pieces must be non-null, because equals and hashCode call methods on it and would throw
        // NullPointerException.
        return this.pieces.equals(((Selection) o).pieces) &&
                this.shortfallBytes == ((Selection) o).shortfallBytes;
    }

    @Override
    public final int hashCode() {
        int hash = this.pieces.hashCode() * 31;
        return Long.hashCode(this.shortfallBytes) + hash;
    }

    @Override
    public final String toString() {
        return "Selection(pieces=" + this.pieces + ", shortfallBytes=" + this.shortfallBytes + ")";
    }
}

/*
 * Fieldless ReadResult: all instances are equal, and both hash and text come from
 * ByteAvailability.BytesNotReady, so every instance reports that same reason.
 */
package app.cache3;

public final class Unavailable implements ReadResult {

    public Unavailable() {
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Unavailable)) return false;
        return true;
    }

    @Override public int hashCode() {
        return ByteAvailability.BytesNotReady.hashCode();
    }

    @Override public String toString() {
        return "Unavailable(reason=" + ByteAvailability.BytesNotReady + ")";
    }
}

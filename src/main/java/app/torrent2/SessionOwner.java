/*
 * Identifies an owner by session id and generation, so the same id with a different generation
 * compares unequal.
 */
package app.torrent2;

public final class SessionOwner {
    public final int sessionId;
    public final long generation;

    public SessionOwner(int sessionId, long generation) {
        this.sessionId = sessionId;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object object) {
        return this == object || object instanceof SessionOwner
                && this.sessionId == ((SessionOwner) object).sessionId
                && this.generation == ((SessionOwner) object).generation;
    }

    @Override
    public final int hashCode() {
        // Computed as the generation hash plus sessionId*31. For example, id 2 with generation 5
        // gives 62 + 5 = 67.
        return Long.hashCode(this.generation) + Integer.hashCode(this.sessionId) * 31;
    }

    @Override
    public final String toString() {
        return "Owner(sessionId=" + this.sessionId + ", generation=" + this.generation + ")";
    }
}

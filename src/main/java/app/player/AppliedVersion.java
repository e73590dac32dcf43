/*
 * Immutable pair of two longs, generation and installation, compared by value. Two instances are
 * equal only when both numbers match, and the hash and text form come from the same two fields.
 */
package app.player;

public final class AppliedVersion {
    public final long generation;
    public final long installation;

    public AppliedVersion(long generation, long installation) {
        this.generation = generation;
        this.installation = installation;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppliedVersion)) {
            return false;
        }
        final AppliedVersion appliedVersion = (AppliedVersion) obj;
        if (this.generation != appliedVersion.generation) {
            return false;
        }
        return this.installation == appliedVersion.installation;
    }

    @Override
    public final int hashCode() {
        // The result is 31 times the generation hash plus the installation hash. For generation 2
        // and installation 5 that is 2*31+5 = 67, and int overflow wraps for large values.
        return Long.hashCode(this.installation) + (Long.hashCode(this.generation) * 31);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Applied(generation=");
        sb.append(this.generation);
        sb.append(", installation=");
        sb.append(this.installation);
        sb.append(")");
        return sb.toString();
    }
}

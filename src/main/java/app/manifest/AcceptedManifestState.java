/*
 * Value holding the last accepted manifest's publish time and its backup manifest URLs, with
 * equality, hashing and toString over both fields.
 */
package app.manifest;

import java.time.Instant;
import java.util.List;

public final class AcceptedManifestState {
    public final Instant lastAcceptedPublishedAt;
    /**
     * Declared as Object even though the constructor requires a List, so equals and hashCode use
     * the list's own element-wise equals and hashCode.
     */
    public final Object backupManifestUrls;

    public AcceptedManifestState(Instant lastAcceptedPublishedAt, List backupManifestUrls) {
        this.lastAcceptedPublishedAt = lastAcceptedPublishedAt;
        this.backupManifestUrls = backupManifestUrls;
    }

    @Override
    public final boolean equals(Object o) {
        // Returns true on identity; otherwise the other object must be of this class with both
        // fields equal. Both fields are dereferenced directly, so a null field throws
        // NullPointerException here and in hashCode.
        if (this != o) {
            if (o instanceof AcceptedManifestState) {
                AcceptedManifestState other = (AcceptedManifestState) o;
                if (lastAcceptedPublishedAt.equals(other.lastAcceptedPublishedAt)
                    && backupManifestUrls.equals(other.backupManifestUrls)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = lastAcceptedPublishedAt.hashCode();
        result = 31 * result + backupManifestUrls.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "AcceptedManifestState(lastAcceptedPublishedAt=" + lastAcceptedPublishedAt + ", backupManifestUrls=" + backupManifestUrls + ")";
    }
}

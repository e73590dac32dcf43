/*
 * Immutable update-status event that holds the session id of an install in progress. Equality and
 * hashing depend only on sessionId, so two events for the same session compare equal.
 */
package app.update;

public final class Installing implements UpdateStatusEvent {
    public final int sessionId;

    public Installing(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Installing)) {
            return false;
        }
        Installing installing = (Installing) obj;
        return this.sessionId == installing.sessionId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.sessionId);
    }

    @Override
    public final String toString() {
        return text.FormatUtil.format(this.sessionId, "Installing(sessionId=", ")");
    }
}

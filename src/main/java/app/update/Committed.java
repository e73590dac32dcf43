/*
 * Session state recording that the install session with the given id has been committed. Instances
 * are equal when their session ids match, and the hash comes from that id alone.
 */
package app.update;

public final class Committed implements SessionState {
    public final int sessionId;

    public Committed(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Committed)) {
            return false;
        }
        Committed committed = (Committed) obj;
        return this.sessionId == committed.sessionId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.sessionId);
    }

    @Override
    public final String toString() {
        return text.FormatUtil.format(this.sessionId, "Committed(sessionId=", ")");
    }
}

/*
 * Options contract whose Companion constant points at SessionDefaults.INSTANCE.
 */
package app.torrent2;

public interface SessionOptions {
    SessionDefaults Companion = SessionDefaults.INSTANCE;

    /** How many pieces past the first missing one the session looks for missing pieces. */
    default int getLookahead() {
        return 16;
    }

    /** How many missing pieces the session requests in one batch. */
    default int getBatchSize() {
        return 4;
    }
}

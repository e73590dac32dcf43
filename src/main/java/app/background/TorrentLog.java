/*
 * Holds the shared "lt4j" java.util.logging logger, where SessionManager reports listener
 * failures.
 */
package app.background;

import java.util.logging.Logger;

public abstract class TorrentLog {
    public static final Logger LOG = Logger.getLogger("lt4j");
}

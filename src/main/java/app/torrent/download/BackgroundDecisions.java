/*
 * Provides the shared default decision: keep running, with no stop reason.
 */
package app.torrent.download;

public abstract class BackgroundDecisions {
    public static final BackgroundDecision DEFAULT = new BackgroundDecision(true, null);
}

/*
 * Options contract whose Companion constant points at SessionDefaults.INSTANCE.
 */
package app.torrent2;

public interface SessionOptions {
    SessionDefaults Companion = SessionDefaults.INSTANCE;
}

/*
 * Cancellation carrying a reason string, which callers can tell apart by its type.
 */
package app.torrent2;

import java.util.concurrent.CancellationException;

public final class TorrentCancellationException extends CancellationException {
    public TorrentCancellationException(String reason) {
        super(reason);
    }
}

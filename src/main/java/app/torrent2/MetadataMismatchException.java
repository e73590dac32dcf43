/*
 * I/O failure type with a fixed message and no extra state.
 */
package app.torrent2;

import java.io.IOException;

public final class MetadataMismatchException extends IOException {
    public MetadataMismatchException() {
        super("torrent metadata differs from the authorized descriptor");
    }
}

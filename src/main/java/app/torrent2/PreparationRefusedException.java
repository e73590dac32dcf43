/*
 * I/O failure that carries the CeilingState refusing preparation and also puts it into the message
 * text.
 */
package app.torrent2;

import java.io.IOException;

public final class PreparationRefusedException extends IOException {
    public final CacheLimitState refusal;

    public PreparationRefusedException(CacheLimitState refusal) {
        super("Preparation refused: " + refusal);
        this.refusal = refusal;
    }
}

/*
 * I/O failure that carries the CeilingState refusing preparation and also puts it into the message
 * text.
 */
package app.torrent2;

import java.io.IOException;

public final class PreparationRefusedException extends IOException {
    public final CeilingState refusal;

    public PreparationRefusedException(CeilingState refusal) {
        super("Preparation refused: " + refusal);
        this.refusal = refusal;
    }
}

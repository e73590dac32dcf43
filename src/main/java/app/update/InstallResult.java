/*
 * Outcome of an install attempt: whether it is finished and its Available status.
 */
package app.update;

import app.manifest.Available;

public interface InstallResult {
    boolean isFinished();

    Available toStatus();
}

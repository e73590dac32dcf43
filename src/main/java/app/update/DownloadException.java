/*
 * IOException wrapper that keeps both the cause's message and the cause itself.
 */
package app.update;

import java.io.IOException;

public final class DownloadException extends IOException {
    public DownloadException(IOException iOException) {
        super(iOException.getMessage(), iOException);
    }
}

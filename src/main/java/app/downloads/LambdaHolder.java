/*
 * A shared ComposableLambdaImpl built from DownloadStatus.PRIMARY, created once when the class loads.
 */
package app.downloads;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class LambdaHolder {
    public static final ComposableLambdaImpl BLOCK = new ComposableLambdaImpl(954819694, false, DownloadStatus.PRIMARY);
}

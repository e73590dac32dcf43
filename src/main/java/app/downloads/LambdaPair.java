/*
 * Two shared ComposableLambdaImpls, built from DownloadStatus.SECONDARY and StatusReason.INSTANCE, created
 * once when the class loads.
 */
package app.downloads;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class LambdaPair {
    public static final ComposableLambdaImpl FIRST_BLOCK = new ComposableLambdaImpl(-1264738389, false, DownloadStatus.SECONDARY);
    public static final ComposableLambdaImpl SECOND_BLOCK = new ComposableLambdaImpl(-1355316786, false, StatusReason.INSTANCE);
}

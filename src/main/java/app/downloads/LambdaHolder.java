/*
 * A shared LambdaBlock built from DownloadStatus.PRIMARY, created once when the class loads.
 */
package app.downloads;

import compose.LambdaBlock;

public abstract class LambdaHolder {
    public static final LambdaBlock BLOCK = new LambdaBlock(954819694, DownloadStatus.PRIMARY, false);
}

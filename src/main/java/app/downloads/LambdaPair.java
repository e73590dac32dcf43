/*
 * Two shared LambdaBlocks, built from DownloadStatus.SECONDARY and StatusReason.INSTANCE, created
 * once when the class loads.
 */
package app.downloads;

import compose.LambdaBlock;

public abstract class LambdaPair {
    public static final LambdaBlock FIRST_BLOCK = new LambdaBlock(-1264738389, DownloadStatus.SECONDARY, false);
    public static final LambdaBlock SECOND_BLOCK = new LambdaBlock(-1355316786, StatusReason.INSTANCE, false);
}

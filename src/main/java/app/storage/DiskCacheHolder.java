/*
 * Holds a single UiDispatcher in its fileSystem field.
 */
package app.storage;

import app.player.ui.UiDispatcher;

public final class DiskCacheHolder {
    public final UiDispatcher fileSystem;

    public DiskCacheHolder(UiDispatcher uiDispatcher) {
        this.fileSystem = uiDispatcher;
    }
}

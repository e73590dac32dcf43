/*
 * Holds a per-instance SyncLock and a shared ConfigHolder2 companion.
 */
package app.player;

import state.SyncLock;

public final class ConfigHolder {
    public static final ConfigHolder2 Companion = new ConfigHolder2();
    public final SyncLock lock = new SyncLock();

    public ConfigHolder() {
    }
}

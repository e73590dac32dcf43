/*
 * I/O failure raised when a DiskState2 task is unavailable.
 */
package app.torrent2;

import java.io.IOException;

import app.cache3.DiskState2;

public final class TaskUnavailableException extends IOException {
    public final DiskState2 task;

    public TaskUnavailableException(DiskState2 task) {
        // The message embeds the task's string form, and the task itself is also kept for callers
        // to inspect.
        super("Раздача недоступна: " + task);
        this.task = task;
    }

    public final DiskState2 getTask() {
        return this.task;
    }
}

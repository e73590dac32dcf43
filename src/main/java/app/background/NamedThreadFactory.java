/*
 * Makes the worker threads of the app's single-thread executors, naming each thread after the
 * executor that owns it so that it can be told apart in logs and thread dumps. kind picks the
 * name: 1 for IdleNotifyingExecutor, 2 for the start and stop queue of BackgroundDownloader. Each
 * thread gets a running number after the name.
 */
package app.background;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        String name = this.kind == 1 ? "IdleNotifyingExecutor" : "BackgroundDownloader";
        return new Thread(runnable, name + "-" + this.count.incrementAndGet());
    }
}

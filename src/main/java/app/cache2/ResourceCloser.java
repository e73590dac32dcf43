/*
 * Closes what the executor field holds: an AutoCloseable is closed with checked exceptions
 * rethrown unchecked, an ExecutorService other than the common pool is shut down and awaited, any
 * other type raises IllegalArgumentException, and null does nothing. The field is read once into a
 * local.
 */
package app.cache2;

import app.storage2.LeaseHandle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceCloser {
    public volatile LeaseHandle executor;
    public volatile TorrentCacheKey cacheStore;
    public volatile boolean closed;

    public final void close() {
        Object resource = this.executor;
        if (resource == null) {
            return;
        }
        if (resource instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resource).close();
            } catch (Exception e) {
                // rethrow always throws; the throw keyword only lets the compiler see that this
                // branch ends.
                throw rethrow(e);
            }
        } else if (resource instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) resource;
            if (executorService == ForkJoinPool.commonPool()) {
                return;
            }
            boolean actionName = executorService.isTerminated();
            if (actionName) {
                return;
            }
            executorService.shutdown();
            // Waits for termination; on the first interrupt forces shutdown and restores the flag afterwards.
            boolean interrupted = false;
            while (true) {
                if (actionName) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    return;
                }
                try {
                    // Day-long waits repeat until termination is reported.
                    actionName = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        // Only the first interrupt triggers shutdownNow; later interrupts are
                        // absorbed and waiting continues.
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged.
        throw (T) thrown;
    }

}

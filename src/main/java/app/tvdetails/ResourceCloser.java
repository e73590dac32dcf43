/*
 * Completion callback that releases a captured ResourceHandle when invoked with an optional
 * Throwable, which it ignores. An AutoCloseable handle is closed, an ExecutorService is shut down
 * and waited for, and anything else is rejected with IllegalArgumentException. The two mode values
 * run identical code.
 */
package app.tvdetails;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import nc.ResourceHandle;

public final class ResourceCloser implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final ResourceHandle resource;

    public ResourceCloser(ResourceHandle resourceHandle, int mode) {
        this.mode = mode;
        this.resource = resourceHandle;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Throwable error = (Throwable) obj;
                ResourceHandle resourceHandle = this.resource;
                // The AutoCloseable check comes first, so a handle that is both closeable and an
                // executor is only closed.
                if (resourceHandle instanceof AutoCloseable) {
                    resourceHandle.close();
                } else if ((Object) resourceHandle instanceof ExecutorService) {
                    ExecutorService executorService = (ExecutorService) (Object) resourceHandle;
                    // The JVM-wide common pool is skipped because it is shared and shutting it
                    // down has no effect; an executor that has already terminated needs no
                    // waiting.
                    if (executorService != ForkJoinPool.commonPool() && !executorService.isTerminated()) {
                        // shutdown() stops new tasks but lets queued ones finish, so the loop
                        // below waits for them.
                        executorService.shutdown();
                        boolean interrupted = false;
                        while (true) {
                            try {
                                // Waits in one-day slices and loops until termination is
                                // confirmed, so this branch only returns once every task has
                                // finished.
                                if (executorService.awaitTermination(1L, TimeUnit.DAYS)) {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                // The first interrupt escalates to shutdownNow() to cancel running
                                // tasks; later interrupts are swallowed and the wait continues.
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            // Restores the interrupt status consumed by the catch, so callers
                            // further up can still see it.
                            Thread.currentThread().interrupt();
                        }
                    }
                } else {
                    // Any other handle type is rejected.
                    throw new IllegalArgumentException();
                }
                return kotlin.Unit.INSTANCE;
            default:
                // Same release steps as mode 0.
                Throwable error2 = (Throwable) obj;
                ResourceHandle resourceHandle2 = this.resource;
                if (resourceHandle2 instanceof AutoCloseable) {
                    resourceHandle2.close();
                } else if ((Object) resourceHandle2 instanceof ExecutorService) {
                    ExecutorService executorService2 = (ExecutorService) (Object) resourceHandle2;
                    if (executorService2 != ForkJoinPool.commonPool() && !executorService2.isTerminated()) {
                        executorService2.shutdown();
                        boolean interrupted2 = false;
                        while (true) {
                            try {
                                if (executorService2.awaitTermination(1L, TimeUnit.DAYS)) {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                if (!interrupted2) {
                                    executorService2.shutdownNow();
                                    interrupted2 = true;
                                }
                            }
                        }
                        if (interrupted2) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } else {
                    throw new IllegalArgumentException();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}

/*
 * Abstract base for ThreadContextAware context elements. It passes null to ContextElementBase and
 * shares one static ThreadLocal, currentContext, across all subclasses.
 */
package coroutines.context;

import app.tv.details.ThreadContextAware;
import coroutines.ContextElementBase;

import java.util.concurrent.atomic.AtomicLong;

public abstract class ThreadLocalElement extends ContextElementBase implements ThreadContextAware {

    protected ThreadLocalElement() {
        super(null);
    }

    public static final ThreadLocal currentContext = new ThreadLocal<>();

    static {
        new AtomicLong();
    }
}

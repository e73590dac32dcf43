/*
 * Groups what update downloads use: an "updates" folder under the app cache directory, the session
 * manager, a coroutine context holder, a context action, and an atomic flag that starts cleared.
 */
package app.update;

import android.content.Context;
import app.init.ContextAction;
import app.tv.details.CoroutineContextHolder;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateStorage {
    public final File cacheDir;
    public final UpdateSessionManager reporter;
    public final CoroutineContextHolder validator;
    public final ContextAction fileCache;
    public final AtomicBoolean running;

    public UpdateStorage(Context context, UpdateSessionManager updateSessionManager, CoroutineContextHolder coroutineContextHolder) {
        // Only a File object is built here; this constructor does not create the directory on
        // disk.
        File cacheDir = new File(context.getCacheDir(), "updates");
        ContextAction cache = new ContextAction(context, 5);
        this.cacheDir = cacheDir;
        this.reporter = updateSessionManager;
        this.validator = coroutineContextHolder;
        this.fileCache = cache;
        this.running = new AtomicBoolean(false);
    }
}

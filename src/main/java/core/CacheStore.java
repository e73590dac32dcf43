/*
 * Returns the shared IO dispatcher (Dispatchers.IO) after first passing it to Hilt's
 * Preconditions.checkNotNullFromProvides.
 */
package core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public abstract class CacheStore implements Factory {

    public static final CoroutineDispatcher createStore() {
        CoroutineDispatcher impl = Dispatchers.getIO();
        Preconditions.checkNotNullFromProvides(impl);
        return impl;
    }
}

/*
 * Returns the shared StoreImpl.instance, typed as a CoroutineContextHolder, after first passing it
 * to PlayerScreensKt.checkProvidesNotNull.
 */
package core;

import app.player.ui.PlayerScreensKt;
import app.tv.details.CoroutineContextHolder;
import app.tv.details.Coroutines;

import scheduling.DefaultDispatcher;
import scheduling.StoreImpl;

import store.Store;

public abstract class CacheStore implements Store {

    public static final CoroutineContextHolder createStore() {
        DefaultDispatcher holder = Coroutines.defaultScheduler;
        StoreImpl impl = StoreImpl.instance;
        PlayerScreensKt.checkProvidesNotNull(impl);
        return impl;
    }
}

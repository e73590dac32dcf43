/*
 * Application base that owns the component manager and injects the cache manager once, in
 * onCreate, before the framework's onCreate runs. The manager builds the singleton component
 * through ApplicationComponentSupplier when a component is first requested.
 */
package org.tordelor.tv;

import android.app.Application;

import app.cache2.CacheManager;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltTordelorTvApplicationBase extends Application implements GeneratedComponentManagerHolder {
    /**
     * Set to true before injection starts, so a repeated onCreate call skips it.
     */
    public boolean injected = false;
    /**
     * Built during field initialization with this, so the manager exists from construction on.
     */
    public final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(
                    new ApplicationComponentSupplier(
                            this));

    @Override
    public final GeneratedComponentManager componentManager() {
        return this.componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        if (!injected) {
            injected = true;
            // The explicit cast to TordelorTvApplication throws ClassCastException if the running
            // application is some other subclass.
            SingletonEntryPoint entryPoint = (SingletonEntryPoint) componentManager.generatedComponent();
            ((TordelorTvApplication) UnsafeCasts.unsafeCast(this)).torrentCacheManager =
                    (CacheManager) ((SingletonComponentImpl) entryPoint).cacheManagerDelegate.get();
        }
        super.onCreate();
    }
}

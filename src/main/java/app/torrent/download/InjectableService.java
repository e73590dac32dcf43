/*
 * Base service that supplies TorrentDownloadService's dependencies through Hilt. componentManager
 * lazily builds one ServiceComponentManager. onCreate asks it for the generated component, copies
 * singleton-scoped objects into the subclass's fields, then runs Service.onCreate. Because
 * injection comes before super.onCreate, a subclass whose onCreate calls super first finds its
 * fields filled.
 */
package app.torrent.download;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import app.cache.CacheSettings;
import app.download.DownloadRegistry;
import app.torrent2.NetworkKindMonitor;
import core.CacheStore;

import org.tordelor.torrent.libtorrent.TorrentEngine;
import org.tordelor.torrent.service.TorrentDownloadService;
import org.tordelor.tv.ServiceComponentImpl;
import org.tordelor.tv.SingletonComponentImpl;

public abstract class InjectableService extends Service implements GeneratedComponentManagerHolder {
    public volatile ServiceComponentManager componentManagerCache;
    public final Object componentLock = new Object();
    /**
     * Guards onCreate so the fields are injected at most once per instance.
     */
    public boolean injected = false;

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override // android.app.Service
    public void onCreate() {
        if (!this.injected) {
            this.injected = true;
            ServiceEntryPoint serviceEntryPoint = (ServiceEntryPoint) generatedComponent();
            // Casts this to the concrete service, so any other subclass fails here with a
            // ClassCastException.
            TorrentDownloadService torrentDownloadService = (TorrentDownloadService) UnsafeCasts.unsafeCast(this);
            ServiceComponentImpl serviceComponentImpl = (ServiceComponentImpl) serviceEntryPoint;
            SingletonComponentImpl singletonComponentImpl = serviceComponentImpl.singletonComponentImpl;
            torrentDownloadService.setCoordinator((DownloadGate) singletonComponentImpl.downloadGateProvider.get());
            torrentDownloadService.setStateReporter((DownloadRegistry) singletonComponentImpl.downloadRegistryProvider.get());
            torrentDownloadService.engine = (TorrentEngine) singletonComponentImpl.torrentSessionProvider.get();
            torrentDownloadService.networkKindProvider = (NetworkKindMonitor) singletonComponentImpl.networkKindMonitorProvider.get();
            torrentDownloadService.torrentSettings = (CacheSettings) singletonComponentImpl.cacheSettingsProvider.get();
            // Unlike the other fields, this one comes from CacheStore.createStore() rather than
            // from a component provider.
            torrentDownloadService.ioDispatcher = CacheStore.createStore();
        }
        super.onCreate();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final ServiceComponentManager componentManager() {
        // Double-checked locking: the volatile read skips the lock once the manager exists, and
        // the second check inside the lock stops two threads from each creating one.
        if (this.componentManagerCache == null) {
            synchronized (this.componentLock) {
                if (this.componentManagerCache == null) {
                    this.componentManagerCache = new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManagerCache;
    }
}

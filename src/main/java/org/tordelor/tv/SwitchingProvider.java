/*
 * Builds the class of one numbered binding of SingletonComponentImpl; the id picks the case.
 * ProviderFactory and the component wrap each one in DoubleCheck, so get runs once per id and
 * every later get returns the same object. A case reads its constructor arguments from the
 * component's other providers, so the order of creation in the component does not matter: only
 * the first get builds anything.
 *
 * Ids known from the callers: 0 cache manager (through cacheManagerDelegate), 16 update install
 * coordinator, 17 Watch Next / progress sync manager, 32 Watch Next sync, 34 update cache cleaner.
 * The others are given out here as the services come in; the view models of SwitchingProvider2
 * read them:
 *   1 UpdateInstaller            2 ContentRepository2       3-6 ContinueWatchingUseCase (home)
 *   7-8 WatchProgressSource (home) 9 coil ImageLoader        10 PlayerWindow (foreground events)
 *   11 ApiHolder                 12 FilterRepository        13-14 AuthUseCase (code, poll)
 *   15 DeviceIdStore             18 TokenManager            19 AuthRepository
 *   20 ContinueWatchingUseCase (start-up sync)  21 WatchProgressSource (refresh)
 *   22 DelegatingFetcher (session)              23 PendingInstallRepository (user_preferences)
 *   24-26 DelegatingFetcher (cache, buffer size, prefetch size)  27 AppContext (torrent cache)
 *   28 PlayerBehaviorConfig      29 CacheSettings           30 DownloadRegistry
 *   31 SettingsStore             33 DownloadController      35 DownloadCache
 *   36 ContentApi                37 encrypted SharedPreferences  38 LoginApi
 *   39 SessionApi                40 ProgressRepository      41 WatchlistRepository
 *   42 UserProfileRepository     43 TordelorDatabase (Room) 44 ApiProvider (the backend's clients)
 *   45 UpdateSessionManager      46 user_preferences DataStore  47 ProgressSyncer
 *   48 DownloadGate              49 NetworkKindMonitor      50 the torrent engine (given the torrent
 *   cache of id 0 and its session store)
 * An id with no case yet ends in the AssertionError, as Dagger's own switching providers do.
 */
package org.tordelor.tv;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.datastore.core.DataStore;
import androidx.room.Room;

import app.cache.CacheSettings;
import app.cache.SettingsStore;
import app.cache2.CacheManager;
import app.cache2.CachedClock;
import app.cache2.DownloadCache;
import app.content3.ApiHolder;
import app.content3.ApiProvider;
import app.content3.AuthRepository;
import app.content3.ContentRepository2;
import app.content3.FilterRepository;
import app.content3.ProgressRepository;
import app.content3.UserProfileRepository;
import app.content3.WatchlistRepository;
import app.continuation.DeviceIdStore;
import app.continuation.TokenManager;
import app.download.DownloadRegistry;
import app.download.TransferRegistry;
import app.network.api.ContentApi;
import app.network.api.LoginApi;
import app.network.api.SessionApi;
import app.player.PlayerBehaviorConfig;
import app.progress.ProgressSyncer;
import app.settings.PendingInstallRepository;
import app.storage2.DirectoryCache;
import app.tvdetails.ViewerActionRef;
import app.torrent.download.BackgroundDownloader;
import app.torrent.download.DownloadGate;
import app.torrent2.NetworkKindMonitor;
import app.torrent2.TorrentEngineConfig;
import app.update.UpdateCleaner;
import app.update.UpdateSessionManager;
import app.usecase.AuthUseCase;
import app.usecase.ContinueWatchingUseCase;
import app.usecase.DelegatingFetcher;
import app.usecase.WatchProgressSource;
import app.watchnext.WatchNextProvider;
import app.watchnext.WatchNextRowSync;

import coil3.SingletonImageLoader;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

import java.util.Optional;

import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import nb.Clock2;

import org.tordelor.common.platform.Platform;
import org.tordelor.database.TordelorDatabase;
import org.tordelor.torrent.libtorrent.LibTorrentSession;
import org.tordelor.torrent.libtorrent.ResumeFileStore;
import org.tordelor.torrent.libtorrent.ResumeStore;
import org.tordelor.torrent.libtorrent.SessionOpenKt;
import org.tordelor.torrent.libtorrent.TorrentSessionStore;
import org.tordelor.torrent.libtorrent.TorrentEngine;
import org.tordelor.torrent.libtorrent.ZeroedBuffer;

import support.PlatformContext;
import sync.SyncManager;

import updater.UpdateInstallCoordinator;

import watchnext.WatchNextSync;

public final class SwitchingProvider implements Provider {
  public final SingletonComponentImpl component;

  public final int id;

  public SwitchingProvider(SingletonComponentImpl component, int id) {
    this.component = component;
    this.id = id;
  }

  private Context context() {
    return ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule);
  }

  @Override
  public Object get() {
    SingletonComponentImpl c = component;
    switch (id) {
      case 0: {
        CacheManager manager = new CacheManager(context(), ((TordelorDatabase) c.provider43.get()).contentDao(),
            CacheBudgetQuotaKt.cacheQuota((DataStore) c.provider46.get()));
        // The Downloads tab's registry from the start (not only once the tab's DownloadCache is made):
        // the budget spares a listed download's row, and a clear removes the downloads it deletes.
        manager.getDlHolder().setDownloads((DownloadRegistry) c.provider30.get());
        return manager;
      }
      case 1:
        return UpdateInstallerGraphKt.updateInstaller(context(), (PendingInstallRepository) c.provider23.get(),
            (UpdateSessionManager) c.provider45.get(), (UpdateInstallCoordinator) c.provider16.get());
      case 2:
        return new ContentRepository2((ContentApi) c.provider36.get());
      case 3:
      case 4:
      case 5:
      case 6:
      case 20:
        return new ContinueWatchingUseCase((ProgressRepository) c.provider40.get());
      case 7:
      case 8:
      case 21:
        return new WatchProgressSource((WatchlistRepository) c.provider41.get());
      case 9:
        return SingletonImageLoader.get(context());
      case 10:
        return new app.torrent.PlayerWindow();
      case 11:
        return new ApiHolder((ContentApi) c.provider36.get());
      case 12:
        return new FilterRepository((ApiProvider) c.provider44.get());
      case 13:
      case 14:
        return new AuthUseCase((AuthRepository) c.provider19.get());
      case 15:
        return new DeviceIdStore((SharedPreferences) c.provider37.get());
      case 16:
        return new UpdateInstallCoordinator((UpdateSessionManager) c.provider45.get());
      case 17:
        return new SyncManager((ProgressSyncer) c.provider47.get(),
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO())));
      case 18:
        return new TokenManager((SharedPreferences) c.provider37.get());
      case 19:
        return new AuthRepository((LoginApi) c.provider38.get(), (TokenManager) c.provider18.get(), (SessionApi) c.provider39.get());
      case 22:
      case 24:
      case 25:
      case 26:
        return new DelegatingFetcher((UserProfileRepository) c.provider42.get());
      case 23:
        return new PendingInstallRepository((DataStore) c.provider46.get());
      case 27:
        return c.cacheManagerDelegate.get();
      case 28:
        return new PlayerBehaviorConfig();
      case 29:
        return new CacheSettings((PendingInstallRepository) c.provider23.get(), new TorrentEngineConfig(), null,
            new ZeroedBuffer());
      case 30:
        return new DownloadRegistry();
      case 31:
        return new SettingsStore((PendingInstallRepository) c.provider23.get());
      case 33:
        return new BackgroundDownloader(context(), (NetworkKindMonitor) c.provider49.get(),
            (SettingsStore) c.provider31.get(), Dispatchers.getIO(), (DownloadGate) c.provider48.get(),
            (DownloadRegistry) c.provider30.get());
      case 35:
        return new DownloadCache((CacheManager) c.cacheManagerDelegate.get(), (DownloadRegistry) c.provider30.get());
      case 48:
        return new DownloadGate(new TransferRegistry());
      case 49:
        return new NetworkKindMonitor(context());
      case 50: {
        TorrentEngine engine = new TorrentEngine(new LibTorrentSession(new PlatformContext(context()), Dispatchers.getIO(),
            new ResumeStore(new ResumeFileStore(new DirectoryCache())), new TorrentEngineConfig()),
            (NetworkKindMonitor) c.provider49.get());
        // Its streams: the app's torrent cache and the store of the open sessions, whose clock is
        // the platform clock (ViewerActionRef kind 18) read again at most once a second.
        SessionOpenKt.attachStreams(engine, (CacheManager) c.cacheManagerDelegate.get(), new TorrentSessionStore(LazyKt.lazy(
            () -> new CachedClock(new ViewerActionRef(Clock2.INSTANCE, 18), () -> Platform.current().elapsedRealtime()))));
        return engine;
      }
      case 32:
        return new WatchNextSync(((TordelorDatabase) c.provider43.get()).watchlistDao(),
            new WatchNextRowSync(new WatchNextProvider(context())), Dispatchers.getIO());
      case 34:
        return UpdateCleaner.INSTANCE;
      case 36:
        return ((ApiProvider) c.provider44.get()).getContentApi();
      case 37:
        return context().getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE);
      case 38:
        return ((ApiProvider) c.provider44.get()).getLoginApi();
      case 39:
        return ((ApiProvider) c.provider44.get()).getSessionApi();
      case 40:
        return new ProgressRepository(((TordelorDatabase) c.provider43.get()).watchlistDao(),
            (ProgressSyncer) c.provider47.get());
      case 41:
        return new WatchlistRepository(((ApiProvider) c.provider44.get()).getWatchlistApi());
      case 42:
        return new UserProfileRepository(((ApiProvider) c.provider44.get()).getUserProfileApi());
      case 43:
        return Room.databaseBuilder(context(), TordelorDatabase.class, "tordelor-database").build();
      case 44:
        return new ApiProvider(context(), (TokenManager) c.provider18.get());
      case 45:
        return new UpdateSessionManager(context());
      case 46:
        return CacheBudgetQuotaKt.userPreferences(context());
      case 47:
        return new ProgressSyncer(((ApiProvider) c.provider44.get()).getWatchProgressApi(),
            ((TordelorDatabase) c.provider43.get()).watchlistDao(), (TokenManager) c.provider18.get(),
            Dispatchers.getIO(), Optional.empty());
      default:
        // The ids above 50: their areas add the cases.
        throw new AssertionError(id);
    }
  }
}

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
 *   22 DelegatingFetcher (session)              23 UserPreferencesRepository
 *   24-26 DelegatingFetcher (cache, buffer size, prefetch size)  27 AppContext (torrent cache)
 *   28 PlayerBehaviorConfig      29 CacheSettings           30 DownloadRegistry
 *   31 SettingsStore             33 DownloadController      35 DownloadCache
 *   36 ContentApi                37 encrypted SharedPreferences  38 LoginApi
 *   39 SessionApi                40 ProgressRepository      41 WatchlistRepository
 *   42 UserProfileRepository
 * An id with no case yet ends in the AssertionError, as Dagger's own switching providers do.
 */
package org.tordelor.tv;

import android.content.Context;
import android.content.SharedPreferences;

import app.content3.ApiHolder;
import app.content3.AuthRepository;
import app.content3.ContentRepository2;
import app.content3.FilterRepository;
import app.content3.ProgressRepository;
import app.content3.UserProfileRepository;
import app.content3.WatchlistRepository;
import app.continuation.DeviceIdStore;
import app.continuation.TokenManager;
import app.network.api.ContentApi;
import app.network.api.LoginApi;
import app.network.api.SessionApi;
import app.usecase.AuthUseCase;
import app.usecase.ContinueWatchingUseCase;
import app.usecase.DelegatingFetcher;
import app.usecase.WatchProgressSource;

import coil3.SingletonImageLoader;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

import sync.SyncManager;

import torrentcache.TorrentCacheManager;

import updater.UpdateCacheCleaner;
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
      case 0:
        return new TorrentCacheManager(context());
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
      case 11:
        return new ApiHolder((ContentApi) c.provider36.get());
      case 12:
        return new FilterRepository((ContentApi) c.provider36.get());
      case 13:
      case 14:
        return new AuthUseCase((AuthRepository) c.provider19.get());
      case 15:
        return new DeviceIdStore((SharedPreferences) c.provider37.get());
      case 16:
        return new UpdateInstallCoordinator(context());
      case 17:
        return new SyncManager(context());
      case 18:
        return new TokenManager((SharedPreferences) c.provider37.get());
      case 19:
        return new AuthRepository((LoginApi) c.provider38.get(), (TokenManager) c.provider18.get(), (SessionApi) c.provider39.get());
      case 22:
      case 24:
      case 25:
      case 26:
        return new DelegatingFetcher((UserProfileRepository) c.provider42.get());
      case 32:
        return new WatchNextSync(context());
      case 34:
        return new UpdateCacheCleaner(context());
      default:
        // 1, 10, 23, 27-31, 33, 35-42 and the ids above: their areas add the cases.
        throw new AssertionError(id);
    }
  }
}

/*
 * Builds one @HiltViewModel of ViewModelComponentImpl; the index picks the view model, and its
 * constructor arguments come from the singleton component's numbered providers (the ids are listed
 * at the top of SwitchingProvider) or, for the saved-state handle, from the view-model component.
 * Hilt's view-model factory calls get once per view model it creates, so nothing is held here.
 * Index and key (ActivityComponentImpl.getViewModelKeys and ViewModelComponentImpl list the same):
 *   0 app.install.TvUpdateViewModel      1 app.home.HomeViewModel
 *   2 app.filegrid.SearchViewModel       3 account.SectionCatalogViewModel
 *   4 tv.activation.TvActivationViewModel  5 app.navigation.AuthViewModel
 *   6 app.cache.settings.SettingsViewModel  7 app.downloads.DownloadViewModel
 *   8 app.downloads.StateViewModel       9 app.tvdetails.TvDetailsViewModel
 *   10 app.ui.catalog.CatalogViewModel
 * 8 reads the two watch-progress sources home reads (ids 7 and 8); 9 reads the content API and
 * the progress and watchlist repositories (36, 40, 41), the details route's arguments from the
 * saved-state handle and the torrent engine (50) its source selector opens candidates with, and the background downloader (33) the player hands a left torrent to; 10 reads the start-up sync's continue-watching use case (20).
 */
package org.tordelor.tv;

import app.preparation.DeviceCodecSupport;
import app.preparation.TorrentSourceSelector;
import org.tordelor.torrent.libtorrent.TorrentEngine;

import account.SectionCatalogViewModel;

import app.cache.CacheSettings;
import app.cache.SettingsStore;
import app.cache.settings.SettingsViewModel;
import app.cache2.CacheManager;
import app.cache2.DownloadCache;
import app.content3.ApiHolder;
import app.content3.AuthRepository;
import app.content3.ContentRepository2;
import app.content3.FilterRepository;
import app.content3.ProgressRepository;
import app.content3.WatchlistRepository;
import app.continuation.DeviceIdStore;
import app.continuation.TokenManager;
import app.download.DownloadRegistry;
import app.downloads.DownloadViewModel;
import app.downloads.StateViewModel;
import app.filegrid.SearchViewModel;
import app.home.HomeViewModel;
import app.install.TvUpdateViewModel;
import app.install.UpdateInstaller;
import app.navigation.AuthViewModel;
import app.network.api.ContentApi;
import app.player.PlayerBehaviorConfig;
import app.settings.PendingInstallRepository;
import app.torrent.PlayerWindow;
import app.tvdetails.TvDetailsViewModel;
import app.ui.catalog.CatalogViewModel;
import app.torrent.download.BackgroundDownloader;
import app.usecase.AuthUseCase;
import app.usecase.ContinueWatchingUseCase;
import app.usecase.DelegatingFetcher;
import app.usecase.WatchProgressSource;

import coil3.ImageLoader;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

import tv.activation.TvActivationViewModel;

public final class SwitchingProvider2 implements Provider {
  public final SingletonComponentImpl singletonComponentImpl;

  public final ViewModelComponentImpl viewModelComponentImpl;

  public final int index;

  public SwitchingProvider2(SingletonComponentImpl singletonComponentImpl,
      ViewModelComponentImpl viewModelComponentImpl, int index) {
    this.singletonComponentImpl = singletonComponentImpl;
    this.viewModelComponentImpl = viewModelComponentImpl;
    this.index = index;
  }

  @Override
  public Object get() {
    SingletonComponentImpl s = singletonComponentImpl;
    switch (index) {
      case 0:
        return new TvUpdateViewModel((UpdateInstaller) s.provider1.get());
      case 1:
        return new HomeViewModel(
            (ContentRepository2) s.provider2.get(),
            (ContinueWatchingUseCase) s.provider3.get(),
            (ContinueWatchingUseCase) s.provider4.get(),
            (ContinueWatchingUseCase) s.provider5.get(),
            (ContinueWatchingUseCase) s.provider6.get(),
            (WatchProgressSource) s.provider7.get(),
            (WatchProgressSource) s.provider8.get(),
            (ImageLoader) s.provider9.get(),
            (PlayerWindow) s.provider10.get(),
            ApplicationContextModule_ProvideContextFactory.provideContext(s.applicationContextModule));
      case 2:
        return new SearchViewModel((ApiHolder) s.provider11.get(), (ContentRepository2) s.provider2.get());
      case 3:
        return new SectionCatalogViewModel((FilterRepository) s.provider12.get(), viewModelComponentImpl.savedStateHandle);
      case 4:
        return new TvActivationViewModel((AuthUseCase) s.provider13.get(), (AuthUseCase) s.provider14.get(),
            (DeviceIdStore) s.provider15.get());
      case 5:
        return new AuthViewModel((TokenManager) s.provider18.get(), (AuthRepository) s.provider19.get(),
            (ContinueWatchingUseCase) s.provider20.get(), (WatchProgressSource) s.provider21.get(),
            (DelegatingFetcher) s.provider22.get());
      case 6:
        return new SettingsViewModel(
            (PendingInstallRepository) s.provider23.get(),
            (DelegatingFetcher) s.provider24.get(),
            (DelegatingFetcher) s.provider25.get(),
            (DelegatingFetcher) s.provider26.get(),
            (CacheManager) s.provider27.get(),
            (PlayerBehaviorConfig) s.provider28.get(),
            (CacheSettings) s.provider29.get());
      case 7:
        return new DownloadViewModel((DownloadRegistry) s.provider30.get(), (SettingsStore) s.provider31.get(),
            (BackgroundDownloader) s.provider33.get(), (DownloadCache) s.provider35.get());
      case 8:
        return new StateViewModel((WatchProgressSource) s.provider7.get(), (WatchProgressSource) s.provider8.get());
      case 9:
        return new TvDetailsViewModel((ContentApi) s.provider36.get(), (ProgressRepository) s.provider40.get(),
            (WatchlistRepository) s.provider41.get(), viewModelComponentImpl.savedStateHandle,
            new TorrentSourceSelector((TorrentEngine) s.provider50.get(),
                new DeviceCodecSupport(ApplicationContextModule_ProvideContextFactory.provideContext(s.applicationContextModule))), (BackgroundDownloader) s.provider33.get());
      case 10:
        return new CatalogViewModel((ContinueWatchingUseCase) s.provider20.get());
      default:
        throw new AssertionError(index);
    }
  }
}

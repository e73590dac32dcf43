/*
 * Fills TvMainActivity's injected fields once, on the first call to a, by reaching the singleton
 * component through the activity's component.
 */
package org.tordelor.tv;

import dagger.hilt.internal.UnsafeCasts;

import sync.SyncManager;

import watchnext.WatchNextSync;

public final class TvMainActivityInjector implements d.b_2 {
  public final TvMainActivity activity;

  public TvMainActivityInjector(TvMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void a(b.n_2 context) {
    TvMainActivity activity = this.activity;
    if (!activity.injected) {
      activity.injected = true;
      ActivityEntryPoint entryPoint = (ActivityEntryPoint) activity.generatedComponent();
      TvMainActivity target = (TvMainActivity) UnsafeCasts.unsafeCast(activity);
      SingletonComponentImpl singleton = ((ActivityComponentImpl) entryPoint).singletonComponentImpl;
      // syncManager and watchNextSync are resolved immediately. The two update fields receive
      // c9.b_2.a of providers 34 and 16 rather than their values.
      target.syncManager = (SyncManager) singleton.provider17.get();
      target.watchNextSync = (WatchNextSync) singleton.provider32.get();
      target.updateCacheCleaner = c9.b_2.a(singleton.provider34);
      target.updateInstallCoordinator = c9.b_2.a(singleton.provider16);
    }
  }
}

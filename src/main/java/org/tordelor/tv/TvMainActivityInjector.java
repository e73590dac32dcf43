/*
 * Fills TvMainActivity's injected fields once, on the first call to a, by reaching the singleton
 * component through the activity's component.
 */
package org.tordelor.tv;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;
import dagger.internal.DoubleCheck;

import sync.SyncManager;

import watchnext.WatchNextSync;

public final class TvMainActivityInjector implements OnContextAvailableListener {
  public final TvMainActivity activity;

  public TvMainActivityInjector(TvMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onContextAvailable(Context context) {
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
      target.updateCacheCleaner = DoubleCheck.lazy(singleton.provider34);
      target.updateInstallCoordinator = DoubleCheck.lazy(singleton.provider16);
    }
  }
}

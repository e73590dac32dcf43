/*
 * Component that holds the singleton component and a lifecycle provider. It builds activity
 * components that share both this component and the singleton.
 */
package org.tordelor.tv;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import org.tordelor.torrent.libtorrent.ScopedComponentBuilder;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
  public final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

  public final SingletonComponentImpl singletonComponentImpl;

  public final Provider activityRetainedLifecycleProvider;

  public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponentImpl) {
    this.singletonComponentImpl = singletonComponentImpl;

    // The provider is wrapped once here, so every getActivityRetainedLifecycle call reads through
    // this same wrapped instance.
    this.activityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider());
  }

  @Override
  public final ActivityComponentBuilder activityComponentBuilder() {
    // Passes this retained component along so each new activity component links back to it.
    return new ScopedComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl);
  }

  @Override
  public final ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
  }
}

/*
 * Hilt's activity component builder for the hand-written graph: ActivityRetainedComponentImpl makes
 * one with itself and the singleton component, Hilt's ActivityComponentManager hands it the
 * activity, and build joins a new ActivityComponentImpl to both parents.
 */
package org.tordelor.torrent.libtorrent;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

import org.tordelor.tv.ActivityComponentImpl;
import org.tordelor.tv.ActivityRetainedComponentImpl;
import org.tordelor.tv.SingletonComponentImpl;

public final class ScopedComponentBuilder implements ActivityComponentBuilder {
  public final SingletonComponentImpl singletonComponentImpl;

  public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

  public Activity activity;

  public ScopedComponentBuilder(SingletonComponentImpl singletonComponentImpl,
      ActivityRetainedComponentImpl activityRetainedComponentImpl) {
    this.singletonComponentImpl = singletonComponentImpl;
    this.activityRetainedComponentImpl = activityRetainedComponentImpl;
  }

  @Override
  public ActivityComponentBuilder activity(Activity activity) {
    this.activity = Preconditions.checkNotNull(activity);
    return this;
  }

  @Override
  public ActivityComponent build() {
    Preconditions.checkBuilderRequirement(activity, Activity.class);
    return new ActivityComponentImpl(singletonComponentImpl, activityRetainedComponentImpl);
  }
}

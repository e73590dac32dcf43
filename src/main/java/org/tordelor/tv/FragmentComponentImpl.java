/*
 * Fragment component that keeps only its activity component and answers through it. Fragments get
 * the same view-model factory as their activity, and each request for a view builder yields a new
 * ViewBuilder.
 */
package org.tordelor.tv;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import views.ViewBuilder;

public final class FragmentComponentImpl extends FragmentComponentBase {
  public final ActivityComponentImpl activityComponentImpl;

  public FragmentComponentImpl(SingletonComponentImpl singletonComponentImpl,
      ActivityRetainedComponentImpl activityRetainedComponentImpl,
      ActivityComponentImpl activityComponentImpl) {
    this.activityComponentImpl = activityComponentImpl;
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Delegating means a fragment sees exactly the view-model keys of its activity.
    return activityComponentImpl.getHiltInternalFactoryFactory();
  }

  @Override
  public final ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
    return new ViewBuilder();
  }
}

/*
 * Hilt's fragment component builder: ActivityComponentImpl makes one per request, Hilt's
 * FragmentComponentManager hands it the fragment, and build joins a new FragmentComponentImpl to
 * the singleton, retained and activity components. The app hosts no fragments today; Hilt asks for
 * the builder only if one is attached.
 */
package org.tordelor.tv;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

public final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {
  public final SingletonComponentImpl singletonComponentImpl;

  public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

  public final ActivityComponentImpl activityComponentImpl;

  public Fragment fragment;

  public FragmentComponentBuilderImpl(SingletonComponentImpl singletonComponentImpl,
      ActivityRetainedComponentImpl activityRetainedComponentImpl,
      ActivityComponentImpl activityComponentImpl) {
    this.singletonComponentImpl = singletonComponentImpl;
    this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    this.activityComponentImpl = activityComponentImpl;
  }

  @Override
  public FragmentComponentBuilder fragment(Fragment fragment) {
    this.fragment = Preconditions.checkNotNull(fragment);
    return this;
  }

  @Override
  public FragmentComponent build() {
    Preconditions.checkBuilderRequirement(fragment, Fragment.class);
    return new FragmentComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
  }
}

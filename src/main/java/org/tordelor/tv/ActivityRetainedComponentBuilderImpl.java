/*
 * Hilt's activity-retained component builder: SingletonComponentImpl makes one per request,
 * Hilt's ActivityRetainedComponentManager hands it the saved-state handle holder, and build makes
 * a new ActivityRetainedComponentImpl under the singleton component. (The minified build merged
 * this role into app.render.GenericHolder, kind 15; a source class can't be both this builder and
 * the service builder, whose build returns another type.)
 */
package org.tordelor.tv;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

public final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
  public final SingletonComponentImpl singletonComponentImpl;

  public SavedStateHandleHolder savedStateHandleHolder;

  public ActivityRetainedComponentBuilderImpl(SingletonComponentImpl singletonComponentImpl) {
    this.singletonComponentImpl = singletonComponentImpl;
  }

  @Override
  public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
    this.savedStateHandleHolder = Preconditions.checkNotNull(holder);
    return this;
  }

  @Override
  public ActivityRetainedComponent build() {
    Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
    return new ActivityRetainedComponentImpl(singletonComponentImpl);
  }
}

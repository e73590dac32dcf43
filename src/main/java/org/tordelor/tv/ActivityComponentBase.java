/*
 * Gathers every interface the activity component must satisfy into one abstract base: Hilt's entry
 * points for fragments, views and view-model factories, plus the local ActivityEntryPoint.
 * ActivityComponentImpl supplies the methods, and TvMainActivityInjector relies on the
 * ActivityEntryPoint cast.
 */
package org.tordelor.tv;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityComponentBase implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint,
    GeneratedComponent,
    ActivityEntryPoint {
}

/*
 * Activity-scoped component that keeps the singleton and retained components it was built from. It
 * hands both to every builder it returns, so fragments, views and view models under one activity
 * share the same parents. It also publishes the view-model key set that ViewModelComponentImpl
 * maps to providers.
 */
package org.tordelor.tv;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

import java.util.Map;

import views.ViewBuilder;

import com.google.common.collect.ImmutableMap;

import dagger.internal.LazyClassKeyMap;

public final class ActivityComponentImpl extends ActivityComponentBase {
  /**
   * Self reference, passed to fragment builders so they can link back to this activity component.
   */
  public final ActivityComponentImpl activityComponentImpl = this;

  public final SingletonComponentImpl singletonComponentImpl;

  public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

  public ActivityComponentImpl(SingletonComponentImpl singletonComponentImpl,
      ActivityRetainedComponentImpl activityRetainedComponentImpl) {
    this.singletonComponentImpl = singletonComponentImpl;
    this.activityRetainedComponentImpl = activityRetainedComponentImpl;
  }

  @Override
  public final FragmentComponentBuilder fragmentComponentBuilder() {
    // Makes a new builder on each call. ActivityRetainedComponentImpl uses the same builder class
    // but passes only two arguments and no trailing int.
    return new FragmentComponentBuilderImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Pairs the key set with a fresh view-model builder on every call, so no builder state is
    // shared between factories; FragmentComponentImpl returns this same result.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(singletonComponentImpl, activityRetainedComponentImpl));
  }

  @Override
  public final ViewModelComponentBuilder getViewModelComponentBuilder() {
    return new ViewModelComponentBuilderImpl(singletonComponentImpl, activityRetainedComponentImpl);
  }

  @Override
  public final Map getViewModelKeys() {
    // Every key maps to TRUE, so the key set is what matters here. Adding a view model means
    // adding its key both here and in ViewModelComponentImpl.getHiltViewModelMap, and raising the
    // expected size 11 in both places.
    ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(11);
    Boolean present = Boolean.TRUE;
    builder.put("app.install.TvUpdateViewModel", present);
    builder.put("app.home.HomeViewModel", present);
    builder.put("app.filegrid.SearchViewModel", present);
    builder.put("account.SectionCatalogViewModel", present);
    builder.put("tv.activation.TvActivationViewModel", present);
    builder.put("app.navigation.AuthViewModel", present);
    builder.put("app.cache.settings.SettingsViewModel", present);
    builder.put("app.downloads.DownloadViewModel", present);
    builder.put("app.downloads.StateViewModel", present);
    builder.put("app.tvdetails.TvDetailsViewModel", present);
    builder.put("app.ui.catalog.CatalogViewModel", present);
    ImmutableMap keys = builder.buildOrThrow();
    return LazyClassKeyMap.of(keys);
  }

  @Override
  public final ViewComponentBuilder viewComponentBuilder() {
    return new ViewBuilder();
  }
}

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

import org.tordelor.torrent.libtorrent.ScopedComponentBuilder;

import views.ViewBuilder;

import z7.x0_2;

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
    return new ScopedComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, 6);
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
    z7.q.b(11, "expectedSize");
    // Every key maps to TRUE, so the key set is what matters here. Adding a view model means
    // adding its key both here and in ViewModelComponentImpl.getHiltViewModelMap, and raising the
    // expected size 11 in both places.
    c0.k_2 builder = new c0.k_2(11, 12);
    Boolean present = Boolean.TRUE;
    builder.x("ec.c", present);
    builder.x("ib.e", present);
    builder.x("gd.n", present);
    builder.x("ed.w", present);
    builder.x("jd.c6", present);
    builder.x("md.m", present);
    builder.x("ld.b0", present);
    builder.x("od.t", present);
    builder.x("pd.c0", present);
    builder.x("sd.f0", present);
    builder.x("md.v", present);
    x0_2 keys = builder.j(true);
    return new c9.c_2(keys, 0);
  }

  @Override
  public final ViewComponentBuilder viewComponentBuilder() {
    return new ViewBuilder();
  }
}

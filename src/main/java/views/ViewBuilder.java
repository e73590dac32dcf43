/*
 * Hilt's view component builder, for plain views and for views inside a fragment: the activity and
 * fragment components hand out a new one per request, Hilt's ViewComponentManager gives it the
 * view, and build returns the stateless ViewComponentImpl, since no view of the app has injected
 * fields.
 */
package views;

import android.view.View;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

import org.tordelor.tv.ViewComponentImpl;

public final class ViewBuilder implements ViewComponentBuilder, ViewWithFragmentComponentBuilder {
  public View view;

  @Override
  public ViewBuilder view(View view) {
    this.view = Preconditions.checkNotNull(view);
    return this;
  }

  @Override
  public ViewComponentImpl build() {
    Preconditions.checkBuilderRequirement(view, View.class);
    return new ViewComponentImpl();
  }
}

/*
 * Stateless component for views, covering both plain views and views attached to a fragment.
 */
package org.tordelor.tv;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class ViewComponentImpl implements ViewComponent, GeneratedComponent,
    ViewWithFragmentComponent {
}

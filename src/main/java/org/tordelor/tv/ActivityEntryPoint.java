/*
 * Empty entry point installed in the activity component for TvMainActivity; ActivityComponentBase
 * extends it, and TvMainActivityInjector casts the activity's component to it.
 */
package org.tordelor.tv;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = TvMainActivity.class
)
@GeneratedEntryPoint
public interface ActivityEntryPoint {
}

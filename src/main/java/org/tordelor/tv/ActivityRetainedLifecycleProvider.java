/*
 * Provider whose get forwards every call to Hilt's static factory for the activity-retained
 * lifecycle; ActivityRetainedComponentImpl wraps it once, in its constructor.
 */
package org.tordelor.tv;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.internal.Provider;

public final class ActivityRetainedLifecycleProvider implements Provider {
    @Override
    public final Object get() {
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
    }
}

/*
 * Abstract base listing every interface the singleton component serves: Hilt's builders for
 * activity-retained and service components, the fragment context flag, the local
 * SingletonEntryPoint and UpdateInstallResultReceiver's entry point. Casts to any of these
 * therefore succeed on SingletonComponentImpl.
 */
package org.tordelor.tv;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import org.tordelor.update.UpdateInstallResultReceiver;

public abstract class SingletonComponentBase implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, SingletonEntryPoint, UpdateInstallResultReceiver.ReceiverEntryPoint {
}

/*
 * Service component that holds only the singleton component. It implements ServiceEntryPoint, so a
 * cast to that type succeeds on it, and it declares no methods of its own.
 */
package org.tordelor.tv;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import app.torrent.download.ServiceEntryPoint;

public final class ServiceComponentImpl implements ServiceComponent, GeneratedComponent,
    ServiceEntryPoint {
  public final SingletonComponentImpl singletonComponentImpl;

  public ServiceComponentImpl(SingletonComponentImpl singletonComponentImpl) {
    this.singletonComponentImpl = singletonComponentImpl;
  }
}

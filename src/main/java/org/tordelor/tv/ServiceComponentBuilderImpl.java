/*
 * Hilt's service component builder: SingletonComponentImpl makes one per request, Hilt's
 * ServiceComponentManager hands it the service (the torrent download service), and build makes a
 * new ServiceComponentImpl under the singleton component. (The minified build merged this role
 * into app.render.GenericHolder, kind 16.)
 */
package org.tordelor.tv;

import android.app.Service;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.Preconditions;

public final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {
  public final SingletonComponentImpl singletonComponentImpl;

  public Service service;

  public ServiceComponentBuilderImpl(SingletonComponentImpl singletonComponentImpl) {
    this.singletonComponentImpl = singletonComponentImpl;
  }

  @Override
  public ServiceComponentBuilder service(Service service) {
    this.service = Preconditions.checkNotNull(service);
    return this;
  }

  @Override
  public ServiceComponent build() {
    Preconditions.checkBuilderRequirement(service, Service.class);
    return new ServiceComponentImpl(singletonComponentImpl);
  }
}

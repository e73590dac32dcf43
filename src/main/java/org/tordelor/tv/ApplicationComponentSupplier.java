/*
 * Supplies the application-level component to Hilt's ApplicationComponentManager: each get call
 * wraps the owning application in a new ApplicationContextModule and builds a new
 * SingletonComponentImpl from it.
 */
package org.tordelor.tv;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

class ApplicationComponentSupplier implements ComponentSupplier {
  final HiltTordelorTvApplicationBase outer;

  public ApplicationComponentSupplier(HiltTordelorTvApplicationBase outer) {
    this.outer = outer;
  }

  @Override
  public Object get() {
    ApplicationContextModule applicationContextModule =
        new ApplicationContextModule(outer);
    return new SingletonComponentImpl(applicationContextModule);
  }
}

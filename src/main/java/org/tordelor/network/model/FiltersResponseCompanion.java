/*
 * serializer() returns the generated KSerializer singleton for FiltersResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class FiltersResponseCompanion {
  public final KSerializer serializer() {
    return FiltersResponse.$serializer.INSTANCE;
  }
}

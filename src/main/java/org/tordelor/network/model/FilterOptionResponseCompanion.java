/*
 * serializer() returns the generated KSerializer singleton for FilterOptionResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class FilterOptionResponseCompanion {
  public final KSerializer serializer() {
    return FilterOptionResponse.$serializer.INSTANCE;
  }
}

/*
 * serializer() returns the generated KSerializer singleton for PersonResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class PersonResponseCompanion {
  public final KSerializer serializer() {
    return PersonResponse.$serializer.INSTANCE;
  }
}

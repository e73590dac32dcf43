/*
 * serializer() returns the generated KSerializer singleton for FranchiseResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class FranchiseResponseCompanion {
  public final KSerializer serializer() {
    return FranchiseResponse.$serializer.INSTANCE;
  }
}

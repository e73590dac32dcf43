/*
 * serializer() hands back the generated KSerializer singleton for FranchiseItemResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class FranchiseItemResponseCompanion {
  public final KSerializer serializer() {
    return FranchiseItemResponse.$serializer.INSTANCE;
  }
}

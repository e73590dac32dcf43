/*
 * serializer() hands back the generated KSerializer singleton for CaptchaChallengeResponse.
 */
package org.tordelor.network.model;

import kotlinx.serialization.KSerializer;

public final class CaptchaChallengeResponseCompanion {
  public final KSerializer serializer() {
    return CaptchaChallengeResponse.$serializer.INSTANCE;
  }
}

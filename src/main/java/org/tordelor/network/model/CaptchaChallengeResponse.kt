/*
 * Serializable captcha challenge; none of the five fields has a default, so a missing key fails
 * decoding.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
internal data class CaptchaChallengeResponse(
    val algorithm: String,
    val challenge: String,
    val maxNumber: Long,
    val salt: String,
    val signature: String,
)

/*
 * Serializable nested error detail whose fields default to null when absent.
 */
package org.tordelor.network.error

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDetail(
    val code: String? = null,
    val message: String? = null,
)

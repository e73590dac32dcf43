/*
 * Serializable error shape whose fields are all optional and null when absent.
 */
package org.tordelor.network.error

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(
    val code: String? = null,
    val message: String? = null,
    val detail: ApiErrorDetail? = null,
)

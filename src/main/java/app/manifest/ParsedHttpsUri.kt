/*
 * Result of HostPolicy's https checks: original URI, lowercased host and raw path.
 */
package app.manifest

import java.net.URI

data class ParsedHttpsUri(
    val uri: URI,
    val normalizedHost: String,
    val rawPath: String,
)

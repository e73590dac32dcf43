/*
 * Decides whether update URLs may be used. A URL counts only if it parses into a ParsedHttpsUri,
 * which requires canonical https with a public host. Its host must then match the configured
 * allowlist, the hosts of trusted redirect targets, or the current URL's host. isAllowedSource
 * vets a candidate URL, resolveAllowedUrl turns a possibly relative reference into an absolute
 * ASCII URL, and isManifestUrl recognises manifest locations by their path.
 */
package app.manifest

import app.manifest.HostValidator.hasDotDotSegment
import app.manifest.HostValidator.hasIllegalChar
import app.manifest.HostValidator.isPublicDomain
import java.net.URI
import java.util.Locale

/**
 * Hosts autorisés par défaut.
 */
private val ALLOWED_HOSTS: Set<String> = setOf(
    "cdn.updates.example",
    "downloads.example",
)

/**
 * Policy host : https uniquement, host public en minuscules, sans
 * userinfo ni fragment, port par défaut, chemin sans `..`.
 */
class HostPolicy(
    allowedHosts: Set<String> = ALLOWED_HOSTS,
) {
    // Lowercases each configured host and throws IllegalArgumentException at construction if one
    // is not a public domain per HostValidator.
    val allowedHosts: Set<String> = allowedHosts.map { host ->
        val normalized = host.lowercase()
        require(isPublicDomain(normalized)) {
            "Allowed host must be a public domain: $host"
        }
        normalized
    }.toSet()

    fun isAllowedSource(
        candidateUrl: String,
        trustedRedirectTargets: List<String>,
    ): Boolean {
        val parsed = candidateUrl.parseHttpsUri() ?: return false
        // A URL whose path is just "/" is refused even on an allowed host.
        if (parsed.rawPath == "/") return false
        if (parsed.normalizedHost in allowedHosts) return true
        // Redirect targets only count when they are themselves manifest URLs, and their hosts
        // widen the allowlist for this call only.
        val redirectTargetHosts = trustedRedirectTargets.mapNotNull { target ->
            target.takeIf { isManifestUrl(it) }?.parseHttpsUri()?.normalizedHost
        }.toSet()
        return parsed.normalizedHost in redirectTargetHosts
    }

    fun resolveAllowedUrl(currentUrl: String, value: String): String? {
        val current = currentUrl.parseHttpsUri() ?: return null
        // Checked before resolve so control characters, spaces, backslashes or '#' never reach
        // URI; resolve failures become null through runCatching.
        if (value.isEmpty() || hasIllegalChar(value)) return null
        // A relative value such as "v2/manifest.json" resolves against the current URL and stays
        // on its host; an absolute value must be on the same host or an allowlisted one.
        return runCatching { current.uri.resolve(value) }
            .getOrNull()
            ?.normalizeHttpsUri()
            ?.takeIf { parsed ->
                parsed.rawPath != "/" &&
                    (parsed.normalizedHost == current.normalizedHost ||
                        parsed.normalizedHost in allowedHosts)
            }
            ?.uri
            ?.toASCIIString()
    }

    companion object {
        private const val MAX_MANIFEST_URL_LENGTH = 256

        fun isManifestUrl(value: String): Boolean {
            if (value.length > MAX_MANIFEST_URL_LENGTH) return false
            val parsed = value.parseHttpsUri() ?: return false
            return parsed.rawPath.endsWith("/manifest.json")
        }

        fun String.parseHttpsUri(): ParsedHttpsUri? {
            if (isEmpty() || hasIllegalChar(this)) return null
            return runCatching { URI(this) }.getOrNull()?.normalizeHttpsUri()
        }

        private fun URI.normalizeHttpsUri(): ParsedHttpsUri? {
            if (!isAbsolute || scheme != "https") return null
            if (rawUserInfo != null || rawFragment != null) return null

            val normalizedHost = host?.lowercase(Locale.ROOT)
                ?.takeIf(::isPublicDomain)
                ?: return null

            // Port 443 may be written or omitted. Any other port is rejected, as is an authority
            // that is not exactly host or host:443 ignoring case.
            val includesDefaultPort = port == -1 || port == 443
            val authorityIsCanonical =
                rawAuthority.equals(normalizedHost, ignoreCase = true) ||
                    rawAuthority.equals("$normalizedHost:443", ignoreCase = true)
            if (!includesDefaultPort || !authorityIsCanonical) return null

            val rawPath = rawPath ?: return null
            val decodedPath = path ?: return null
            // '..' is rejected in both the raw and the percent-decoded path, so %2e%2e is caught
            // as well.
            if (rawPath.isEmpty() || hasDotDotSegment(rawPath) || hasDotDotSegment(decodedPath)) {
                return null
            }

            return ParsedHttpsUri(
                uri = this,
                normalizedHost = normalizedHost,
                rawPath = rawPath,
            )
        }
    }
}

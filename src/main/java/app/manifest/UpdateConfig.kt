package app.manifest

import java.time.Duration

class UpdateConfig(
    val hostPolicy: HostPolicy,
) {
    companion object {
        val cacheTtl: Duration = Duration.ofDays(45)

        val defaultTag: Regex = Regex("")
        val fallbackTag: Regex = Regex("")

        // What ManifestValidator checks: the lifetime cap, a lower-case hex SHA-256 and a
        // version that starts with its release date (year.month.day).
        val CACHE_TTL_MS: Duration = cacheTtl
        val SHA256_PATTERN: Regex = Regex("[0-9a-f]{64}")
        val VERSION_PATTERN: Regex = Regex("""(\d{4})\.(\d{2})\.(\d{2})(?:\.\d+)?""")
    }
}

package app.manifest

import java.time.Duration

class UpdateConfig(
    val hostPolicy: HostPolicy,
) {
    companion object {
        val cacheTtl: Duration = Duration.ofDays(45)

        val defaultTag: Regex = Regex("")
        val fallbackTag: Regex = Regex("")
    }
}

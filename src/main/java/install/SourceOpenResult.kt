/*
 * Which settings screen the update installer managed to open so that the viewer can allow
 * installing from unknown sources: the per-app unknown-sources screen, the security settings, the
 * app details page, or none of them (UNAVAILABLE). The installer tries them in that order.
 */
package install

enum class SourceOpenResult {
    OPENED_UNKNOWN_APP_SOURCES,
    OPENED_SECURITY_SETTINGS,
    OPENED_APP_DETAILS,
    UNAVAILABLE,
}

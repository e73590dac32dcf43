/*
 * Whether an episode can be watched now: AVAILABLE, UPCOMING (announced, shown with its air date)
 * or UNAVAILABLE (shown as "Просмотр недоступен"). Episode carries it.
 */
package app.anime

enum class EpisodeAvailability {
    AVAILABLE,
    UPCOMING,
    UNAVAILABLE,
}

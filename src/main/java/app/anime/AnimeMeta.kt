/*
 * Holds anime metadata where only animeType must be passed and every other field may be null.
 */
package app.anime

data class AnimeMeta(
    val animeType: String?,
    val seasonName: String? = null,
    val seasonYear: Int? = null,
    val episodesAired: Int? = null,
    val episodesTotal: Int? = null,
    val shikimoriId: String? = null,
    val malId: String? = null,
) {
    /**
     * Both "fall" and "autumn" give the same name, so either spelling resolves; lookups are
     * case-sensitive.
     */
    companion object {
        // Season keys mapped to their Russian display names
        val seasonNames = mapOf(
            "winter" to "Зима",
            "spring" to "Весна",
            "summer" to "Лето",
            "fall" to "Осень",
            "autumn" to "Осень",
        )
    }
}

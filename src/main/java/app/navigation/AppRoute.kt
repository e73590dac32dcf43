/*
 * The fixed top-level routes of the navigation graph. NavContentLambda registers HOME, SEARCH,
 * SETTINGS and MY with their route strings and the catalogue sections' routes (MOVIES to ANIME are
 * the menu's four of them, "tv_catalog/{key}"), MainScreen starts at HOME, and the settings sub-routes
 * ("tv_settings/about", ...) grow from the SETTINGS prefix. DEFAULT marks "no route chosen" for
 * the screens that keep a focus target per route; it is never registered.
 */
package app.navigation

import app.anime.CatalogSection

enum class AppRoute(val route: String) {
    HOME("tv_home"),
    MOVIES("tv_catalog/" + CatalogSection.MOVIES.key),
    SERIES("tv_catalog/" + CatalogSection.SERIES.key),
    CARTOONS("tv_catalog/" + CatalogSection.CARTOONS.key),
    ANIME("tv_catalog/" + CatalogSection.ANIME.key),
    SEARCH("tv_search"),
    SETTINGS("tv_settings"),
    MY("tv_my"),
    DEFAULT(""),
}

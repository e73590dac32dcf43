/*
 * The fixed top-level routes of the navigation graph. NavContentLambda registers HOME, SEARCH,
 * SETTINGS and MY with their route strings, MainScreen starts at HOME, and the settings sub-routes
 * ("tv_settings/about", ...) grow from the SETTINGS prefix. DEFAULT marks "no route chosen" for
 * the screens that keep a focus target per route; it is never registered.
 */
package app.navigation

enum class AppRoute(val route: String) {
    HOME("tv_home"),
    SEARCH("tv_search"),
    SETTINGS("tv_settings"),
    MY("tv_my"),
    DEFAULT(""),
}

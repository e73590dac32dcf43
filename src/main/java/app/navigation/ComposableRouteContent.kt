/*
 * Supplies the content for five routes, with kind picking the settings, browse, tabs, about or
 * license screen. Each branch remembers the callbacks it builds from the navigator (a
 * LicenseNavAction, a details opener or a back action), keyed on the navigator, so they are built
 * again only when the navigator changes. The license branch also reads componentId and part
 * from the arguments of the entry in p2.
 */
package app.navigation

import android.os.BaseBundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.about.AboutScreen
import app.anime.ContentType
import app.browse.BrowseScreen
import app.content.LicenseScreen
import app.downloads.Tabs
import app.licenses.LicensePart
import app.settings.SettingsScreen
import org.tordelor.torrent.libtorrent.TorrentUiKt

class ComposableRouteContent(
    @JvmField val navigator: NavHostController,
    @JvmField val kind: Int,
) {
    // NavContentLambda's routes call this with their back stack entry, which only the license
    // branch reads.
    @Composable
    fun Content(p2: NavBackStackEntry) {
        when (kind) {
            0 -> {
                // Kinds 0 and 3 remember two callbacks, each keyed on the navigator.
                val navController = navigator
                // Kind 0 of LicenseNavAction opens details for an id and a ContentType.
                val onNavigate = remember(navController) { LicenseNavAction(navController, 0) } as (String, ContentType) -> Unit
                // Opens details for an id, a ContentType and a season (the home rows' onItemSelected).
                val onOpen = remember(navController) {
                    { slug: String, type: ContentType, season: Int? -> TorrentUiKt.navigateToDetails(navController, slug, type, season) }
                }
                SettingsScreen(onNavigate, onOpen, { section -> navController.navigate("tv_catalog/" + section.key) })
            }

            1 -> {
                val navController = navigator
                // Browse uses kind 2 and tabs uses kind 3; both open details exactly as kind 0
                // does.
                val onNavigate = remember(navController) { LicenseNavAction(navController, 2) } as (String, ContentType) -> Unit
                BrowseScreen(onNavigate)
            }

            2 -> {
                val navController = navigator
                val onNavigate = remember(navController) { LicenseNavAction(navController, 3) } as (String, ContentType) -> Unit
                Tabs({ item, _ -> onNavigate(item.slug, item.type) })
            }

            3 -> {
                val navController = navigator
                // Kind 6 falls to the licenses branch of LicenseNavAction, which builds the
                // route from an id and an optional part.
                val onOpenLicense = remember(navController) { LicenseNavAction(navController, 6) } as (String, LicensePart?) -> Unit
                // Back goes up one screen, here and on the license screen.
                val onBack = remember(navController) { { navController.popBackStack(); Unit } }
                AboutScreen(onOpenLicense, onBack)
            }

            else -> {
                val entry = p2
                // When the entry has no arguments, componentId stays null and LicenseScreen is
                // still called with it.
                val arguments: BaseBundle? = entry.arguments
                var part: LicensePart? = null
                val componentId = arguments?.getString("componentId")
                val partArguments: BaseBundle? = entry.arguments
                if (partArguments != null) {
                    val partName = partArguments.getString("part")
                    if (partName != null) {
                        // Matches the part argument exactly against LicensePart names, the same
                        // form LicenseNavAction writes after ?part=; a missing or unknown name
                        // leaves part null.
                        val iterator = LicensePart.entries.iterator()
                        while (iterator.hasNext()) {
                            val candidate = iterator.next()
                            if (candidate.name == partName) {
                                part = candidate
                                break
                            }
                        }
                    }
                }
                val navController = navigator
                val onBack = remember(navController) { { navController.popBackStack(); Unit } }
                LicenseScreen(componentId, part, onBack)
            }
        }
    }
}

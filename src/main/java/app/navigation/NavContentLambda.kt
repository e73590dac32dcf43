/*
 * Implements one function object whose selector picks among unrelated bodies, and each body reads
 * its four captured values in its own fixed roles. Selector 0 registers the app's navigation
 * routes on a NavGraphBuilder. Selectors 1 and 3 fill lazy list and grid scopes from current state.
 * Selector 2 forwards a stream swap failure to the details view model, and selector 4 releases a
 * coalesced loader job. Selector 5 and the default branch handle resume data on disk: the default
 * writes the resume file and then a boot marker, and 5 reads them back, trusting the marker before
 * falling back to a walk.
 */
package app.navigation

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewModelScope
import app.tasks.SuspendTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import app.actions.ContentRenderer
import app.actions.IndexedListLambda
import app.anime.CatalogSection
import app.anime.ContentType
import app.anime.FilterKind
import app.ui.catalog.ProgressItemContent
import app.ui.catalog.ContentItemsLambda
import app.files.ui.GridCellContent
import text.FormatUtil
import app.ui.catalog.CatalogState as GridSnapshot
import app.ui.catalog.CatalogViewModel as GridState
import app.image.UpdateCheckTask
import org.tordelor.torrent.libtorrent.AddTorrentTask
import org.tordelor.torrent.libtorrent.BootId
import org.tordelor.torrent.libtorrent.CoalescingLoader
import org.tordelor.torrent.libtorrent.DisposableGuard
import org.tordelor.torrent.libtorrent.LongPlusReference
import org.tordelor.torrent.libtorrent.PendingReceipt
import org.tordelor.torrent.libtorrent.ResumeFileStore
import org.tordelor.torrent.libtorrent.ResumeReceipt as ResumeResult
import org.tordelor.torrent.libtorrent.ReceiptState as ResumeSource
import app.preparation.SourceFailureReason
import app.player.DispatchFunction
import app.player.KeyedRetryLoader
import app.player.PlaybackController
import app.player.ui.PlayerScreen
import app.cache.settings.CacheSettingsScreen
import app.ui.content.ContentDetails
import settings.AboutLambda
import app.storage2.DeletionKind
import app.storage2.ReaderContext
import app.tvdetails.LaunchKind
import app.tvdetails.StreamRequest
import app.tvdetails.TvDetailsViewModel
import app.install.TvUpdateViewModel
import app.cache3.HoleSet
import app.cache3.Unanswered as WalkFailure
import app.cache3.ClickHandler as WalkOutcome
import java.io.File
import java.io.IOException
import java.util.Arrays

/**
 * Each capturedN slot holds a different type depending on the selector, so mismatched captures
 * fail with ClassCastException at the first cast in invoke, not at construction.
 */
public class NavContentLambda(
    @JvmField public val captured0: Any?,
    @JvmField public val captured1: Any?,
    @JvmField public val captured2: Any?,
    @JvmField public val captured3: Any?,
    @JvmField public val selector: Int,
) : (Any?) -> Any? {
    /**
     * Returns Unit for the UI selectors, a ResumeResult for selector 5 and a Boolean success flag
     * for the default branch.
     */
    override fun invoke(receiver: Any?): Any? = when (selector) {
        0 -> {
            val navigator = captured0 as NavHostController
            val appSettings = captured1 as MutableState<Boolean>
            val updateViewModel = captured2 as TvUpdateViewModel
            val onExit = captured3 as () -> Any?
            val navBuilder = receiver as NavGraphBuilder
            // Home, search, settings and the other fixed routes take no arguments and no deep
            // links.
            navBuilder.composable(AppRoute.HOME.route) { ComposableRouteContent(navigator, 0).Content(it) }
            // Registers one catalog route per CatalogSection entry, and each route's "section"
            // argument is built from that entry, so adding an enum entry adds a route.
            for (section in CatalogSection.entries) {
                // Each section's screen opens details through kind 1 of LicenseNavAction.
                navBuilder.composable(
                    "tv_catalog/" + section.key,
                    listOf(navArgument("section") { type = NavType.StringType; defaultValue = section.key }),
                ) { ContentDetails(remember(navigator) { LicenseNavAction(navigator, 1) } as (String, ContentType) -> Unit) }
            }
            navBuilder.composable(AppRoute.SEARCH.route) { ComposableRouteContent(navigator, 1).Content(it) }

            // The about screen below is the only user of repoVersion and versionCommand, which
            // come from the settings state and the update view model; update wraps onExit for the
            // settings screen, whose confirmed logout signs out (MainScreen).
            val repoVersion = StateLambda(appSettings, 0)
            val versionCommand = UpdateCheckTask(updateViewModel)
            val update: () -> Unit = { onExit() }
            navBuilder.composable(AppRoute.SETTINGS.route) {
                CacheSettingsScreen(onAboutClick = { navigator.navigate("tv_settings/about") }, onBack = update, viewModel = hiltViewModel())
            }

            navBuilder.composable("tv_settings/about") { AboutLambda(navigator, repoVersion, versionCommand).Content() }

            navBuilder.composable("tv_settings/about/licenses") { ComposableRouteContent(navigator, 3).Content(it) }
            // componentId is a path segment and part is a query parameter, and only part gets an
            // explicit argument definition.
            navBuilder.composable(
                "tv_settings/about/licenses/{componentId}?part={part}",
                listOf(navArgument("part") { type = NavType.StringType; nullable = true; defaultValue = null }),
            ) { ComposableRouteContent(navigator, 4).Content(it) }

            navBuilder.composable(AppRoute.MY.route) { ComposableRouteContent(navigator, 2).Content(it) }
            // The details route takes slug, season and type from both the in-app route and the
            // deep link, which use the same placeholder names.
            // The route's content reads the slug (it stays empty without one) and hands it to
            // ScreenContent kind 1 with the navigator.
            navBuilder.composable(
                "tv_details/{slug}?season={season}&type={type}",
                listOf<NamedNavArgument>(
                    navArgument("slug") { type = NavType.StringType },
                    navArgument("season") { type = NavType.IntType; defaultValue = -1 },
                    navArgument("type") { type = NavType.StringType; defaultValue = "" },
                ),
                listOf(navDeepLink { uriPattern = "tordelor://details/{slug}?season={season}&type={type}" }),
            ) { entry -> entry.arguments?.getString("slug")?.let { ScreenContent(1, navigator).Content(it) } }
            // The player (ActionDispatcher kind 8's PlayerScreen) plays the hand-off of the details
            // entry below it, which it takes once; leaving it (PlayerStop) goes back to the details.
            navBuilder.composable("tv_player") { entry ->
                val details: TvDetailsViewModel = hiltViewModel(remember(entry) { navigator.previousBackStackEntry!! })
                val context = LocalContext.current
                val controller = remember(details) { PlaybackController(context, details.api, details.progressRepository, selector = details.sourceSelector, downloader = details.downloader) }
                val played = remember(controller) { arrayOfNulls<String>(1) }
                LaunchedEffect(controller) {
                    details.handOff.value?.let { handOff ->
                        details.consumeHandOff()
                        played[0] = handOff.episode?.id ?: handOff.item.id
                        controller.start(handOff)
                    }
                }
                // Leaving the player, the details read the saved positions again when it played
                // their current episode (SuspendTask kind 16).
                DisposableEffect(controller) {
                    onDispose {
                        played[0]?.let { details.viewModelScope.launch(block = SuspendTask(details, it, null, 16) as suspend CoroutineScope.() -> Unit) }
                    }
                }
                PlayerScreen({ navigator.popBackStack() }, controller)
            }
            Unit
        }
        1 -> {
            val curSort = captured0 as List<*>
            val curFilter = captured1 as State<*>
            val onNavigateTo = captured2 as String?
            val onFilterChange = captured3 as (Any?, Any?) -> Any?
            val extraItems = receiver as LazyListScope
            // The "all" entry is added only while the filter is not SORT; a null filter value also
            // gets it, since null differs from SORT.
            if (curFilter.value as FilterKind? != FilterKind.SORT) {
                val all = composableLambdaInstance(-1149630832, true, ContentRenderer(onNavigateTo, onFilterChange, curFilter, 1))
                extraItems.item("all") { all(this, currentComposer, 0) }
            }

            val keyFunction = DispatchFunction(12)
            // Adds one item per entry in curSort, and the key and content lambdas receive the same
            // list so they can index it by item position.
            extraItems.items(
                curSort.size,
                { index: Int -> keyFunction(curSort[index]) as Any },
                IndexedListLambda(7, curSort),
            ) { index -> GridCellContent(curSort, onNavigateTo, onFilterChange, curFilter, 2)(this, index) }
            Unit
        }
        2 -> {
            val blockAll = captured0 as TvDetailsViewModel
            val fatal = captured1 as String
            val onResolved = captured2 as LaunchKind
            val message = captured3 as StreamRequest
            val targetId = receiver as SourceFailureReason?
            blockAll.handleSwapFailure(fatal, onResolved, message)
            Unit
        }
        3 -> {
            val catalogState = captured0 as State<*>
            val displayName = captured1 as KeyedRetryLoader
            val out = captured2 as (String, String) -> Unit
            val addRootSurface = captured3 as GridState
            val catalogItems = receiver as LazyGridScope
            // Despite its name, this holds the last index of the items, which is size minus one:
            // five rows give 4 and an empty list gives -1, and ContentItemsLambda receives that
            // value.
            val numColumns = (catalogState.value as GridSnapshot).items.lastIndex
            val rows = (catalogState.value as GridSnapshot).items
            catalogItems.items(
                rows.size,
                { index: Int -> rows[index].contentId },
                contentType = IndexedListLambda(10, rows),
            ) { index -> ContentItemsLambda(rows, displayName, out, addRootSurface, numColumns)(this, index) }
            // The loading footer is appended after all rows, and only while isLoadingMore is set,
            // so it always sits at the end of the grid.
            if ((catalogState.value as GridSnapshot).isLoading) {
                catalogItems.item { ProgressItemContent(this) }
            }
            Unit
        }
        4 -> {
            val spawn = captured0 as CoalescingLoader
            val generate = captured1
            val onComplete = captured2 as DisposableGuard<*>
            val now = captured3 as (Any?) -> Unit
            receiver as Throwable?
            spawn.jobsByKey.remove(generate, onComplete)
            // The guard is disposed whether or not the map entry was removed.
            onComplete.disposeOnce(now)
            Unit
        }
        else -> ResumeFileLambda(captured0, captured1, captured2, captured3, selector).invoke(receiver)
    }
}

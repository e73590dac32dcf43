/*
 * The details job through the app's own classes (ApiProvider's ContentApi, ProgressRepository over
 * Room and ProgressSyncer, WatchlistRepository, TvDetailsViewModel) against the backend stand-in on
 * loopback: a series watched on another device opens on the season of the episode watched last,
 * each episode carries its progress, the other season loads its episodes, and play hands the player
 * the episode to continue, its position and its sources; the screen (SeriesScreen, its episode
 * list drawn by EpisodeList: the rows and their progress bars) shows the same and its continue
 * button reaches the hand-off. A film watched in part opens with its source (quality and size),
 * continue hands it off from the saved position and start over from its start. The watchlist
 * toggle adds the title on the server and takes it off; an episode's stream loaded again (BandwidthRefresher)
 * starts from its saved position in the state the player was sampled in, or over once watched to 95 %.
 */
package app.tvdetails

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import app.player.ui.SeriesScreen
import androidx.test.core.app.ApplicationProvider
import app.anime.Series
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.content.ResumeState
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import java.util.Optional
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.network.model.WatchProgressUpdateRequest
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DetailsTest {
    @get:Rule
    val compose = createComposeRule()
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    private fun signedInApi(): ApiProvider = runBlocking {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        signIn(stub, api, tokens)
        api
    }

    private fun viewModel(api: ApiProvider, slug: String, type: String): TvDetailsViewModel {
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        return TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to slug, "type" to type)))
    }

    @Test
    fun seriesOpensWithSeasonsEpisodesProgressAndHandsOffTheEpisodeToContinue() {
        val api = signedInApi()
        runBlocking {
            api.watchProgressApi.updateEpisodeProgress("s1", "s1-s1e1", WatchProgressUpdateRequest(watchedSeconds = 2_400, totalSeconds = 2_400))
            Thread.sleep(5)
            api.watchProgressApi.updateEpisodeProgress("s1", "s1-s2e1", WatchProgressUpdateRequest(watchedSeconds = 600, totalSeconds = 2_400))
        }
        val vm = viewModel(api, "gorod-vetrov", "SERIES")

        runMainUntil { vm.uiState.value is Success && vm.linkedProgressState.value != null }
        val details = vm.uiState.value as Success
        assertTrue(details.content is Series)
        assertEquals("Город ветров", details.content.title)
        assertTrue(details.similarContent.isNotEmpty())
        assertEquals(listOf(1, 2), vm.seasons.value.map { it.number })
        // The season of the episode watched last is open, with that episode's progress.
        assertEquals(2, vm.linkedProgressState.value)
        assertEquals(600, vm.progressMap.value.getValue("s1-s2e1").watchedSeconds)
        assertEquals(2_400, vm.progressMap.value.getValue("s1-s1e1").watchedSeconds)

        vm.selectSeason(1)
        assertEquals(listOf("s1-s1e1", "s1-s1e2", "s1-s1e3"), vm.episodes().map { it.id }.take(3))

        vm.play()
        runMainUntil { vm.handOff.value != null }
        val handOff = vm.handOff.value!!
        assertEquals("s1-s2e1", handOff.episode!!.id)
        assertEquals(ResumeTarget(2, 1, 600_000L, 2_400_000L), handOff.resume)
    }

    @Test
    fun aSeasonWithoutEpisodesIsFetchedWhileItIsInTheLoadingSet() {
        val vm = viewModel(signedInApi(), "gorod-vetrov", "SERIES")
        // Seasons fetched for the resume at the start are done before the season is emptied.
        runMainUntil { vm.uiState.value is Success && vm.linkedProgressState.value != null && vm.loadingSeasons.isEmpty() }
        vm.seasons.value = vm.seasons.value.map { it.copy(episodes = ArrayList()) }

        // The loading flag as it changes: an answer that comes before the call suspends ends the
        // fetch inside selectSeason, so the flag is watched rather than read after it.
        val loadingFlag = mutableListOf<Boolean>()
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { vm.linkedMediaKey.collect { loadingFlag += it } }
        vm.selectSeason(1)
        runMainUntil { vm.loadingSeasons.isEmpty() }
        watcher.cancel()
        assertEquals(listOf(false, true, false), loadingFlag)
        assertEquals("s1-s1e1", vm.episodes().first().id)
        assertTrue(vm.failedSeasons.isEmpty())
    }

    @Test
    fun screenShowsSeasonsAndProgressAndPlayReachesTheHandOff() {
        val api = signedInApi()
        runBlocking { api.watchProgressApi.updateEpisodeProgress("s1", "s1-s1e2", WatchProgressUpdateRequest(watchedSeconds = 600, totalSeconds = 2_400)) }
        val vm = viewModel(api, "gorod-vetrov", "SERIES")
        var played: Pair<String, Int>? = null
        compose.setContent { SeriesScreen("gorod-vetrov", {}, { slug, season -> played = slug to season }, { _, _ -> }, viewModel = vm) }

        runMainUntil { compose.waitForIdle(); vm.linkedProgressState.value == 1 }
        compose.onNodeWithText("Город ветров").assertExists()
        compose.onNodeWithText("02. Серия 2").assertExists()
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.25f, 0f..1f)), useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Сезон 2").performClick()
        runMainUntil { compose.waitForIdle(); vm.linkedProgressState.value == 2 }
        compose.onNodeWithText("01. Серия 1").assertExists()

        compose.onNodeWithText("Продолжить").performClick()
        runMainUntil { compose.waitForIdle(); played != null }
        assertEquals("gorod-vetrov" to 1, played)
        assertEquals("s1-s1e2", vm.handOff.value!!.episode!!.id)
    }

    @Test
    fun filmOpensWithItsSourceAndContinueHandsOffTheFilmFromItsSavedPosition() {
        val api = signedInApi()
        runBlocking { api.watchProgressApi.updateWatchProgress("m1", WatchProgressUpdateRequest(watchedSeconds = 1_200, totalSeconds = 6_000)) }
        val vm = viewModel(api, "tihaya-gavan", "MOVIE")
        var played: Pair<String, Int>? = null
        compose.setContent { SeriesScreen("tihaya-gavan", {}, { slug, season -> played = slug to season }, { _, _ -> }, viewModel = vm) }

        runMainUntil { compose.waitForIdle(); vm.sources.value.isNotEmpty() && vm.progressMap.value.isNotEmpty() }
        compose.onNodeWithText("Тихая гавань").assertExists()
        compose.onNodeWithText("1080p · 1.4 ГБ").assertExists()
        compose.onNodeWithText("В мой список").assertExists()

        compose.onNodeWithText("Продолжить").performClick()
        runMainUntil { compose.waitForIdle(); played != null }
        assertEquals("tihaya-gavan" to 0, played)
        val handOff = vm.handOff.value!!
        assertEquals(null, handOff.episode)
        assertEquals(1_200_000L, handOff.resume.positionMs)
        assertEquals(listOf("m1-1080"), handOff.sources.map { it.sourceId })

        // Start over, beside continue while there is a saved place: the film from its start.
        vm.consumeHandOff()
        played = null
        compose.onNodeWithText("С начала").performClick()
        runMainUntil { compose.waitForIdle(); played != null }
        assertEquals(ResumeTarget(null, null, 0L, 6_000_000L), vm.handOff.value!!.resume)
    }

    @Test
    fun watchlistTogglesAndAnEpisodeLoadedAgainResumesFromItsSavedProgress() {
        val api = signedInApi()
        runBlocking {
            api.watchProgressApi.updateEpisodeProgress("s1", "s1-s1e1", WatchProgressUpdateRequest(watchedSeconds = 2_350, totalSeconds = 2_400))
            api.watchProgressApi.updateEpisodeProgress("s1", "s1-s1e2", WatchProgressUpdateRequest(watchedSeconds = 600, totalSeconds = 2_400))
        }
        val vm = viewModel(api, "gorod-vetrov", "SERIES")
        runMainUntil { vm.uiState.value is Success && vm.linkedProgressState.value != null }
        val series = (vm.uiState.value as Success).content as Series

        vm.toggleWatchlist()
        runMainUntil { vm.isFavorite.value && vm.watchlistJob!!.isCompleted }
        assertTrue("s1" in runBlocking { api.watchlistApi.getWatchlistIds().contentIds })
        vm.toggleWatchlist()
        runMainUntil { !vm.isFavorite.value && vm.watchlistJob!!.isCompleted }
        assertTrue("s1" !in runBlocking { api.watchlistApi.getWatchlistIds().contentIds })

        val (first, second) = series.seasons.first { it.number == 1 }.episodes
        vm.playbackState.value = ResumeState(playWhenReady = false, speed = 1.5f)
        runBlocking { BandwidthRefresher(true, vm, second, series, false, vm.samplePlaybackState())() }
        val handOff = vm.handOff.value!!
        assertEquals("s1-s1e2", handOff.episode!!.id)
        assertEquals(ResumeTarget(1, 2, 600_000L, 2_400_000L), handOff.resume)
        assertEquals(ResumeState(playWhenReady = false, speed = 1.5f), handOff.state)
        assertTrue(handOff.sources.isNotEmpty())

        runBlocking { BandwidthRefresher(true, vm, first, series, false, ResumeState())() }
        assertEquals(ResumeTarget(1, 1, 0L, 0L), vm.handOff.value!!.resume)
    }

    @Test
    fun anEpisodeChosenAndPlayedAtOnceIsHandedOffWithItsSources() {
        val vm = viewModel(signedInApi(), "gorod-vetrov", "SERIES")
        runMainUntil { vm.uiState.value is Success && vm.linkedProgressState.value != null }
        val episode = ((vm.uiState.value as Success).content as Series).seasons.first { it.number == 1 }.episodes.first()
        vm.selectEpisode(episode)
        vm.play(episode)
        runMainUntil { vm.handOff.value != null }
        assertEquals(listOf("s1-s1e1-720"), vm.handOff.value!!.sources.map { it.sourceId })
    }
}

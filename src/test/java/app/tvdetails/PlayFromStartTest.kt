/*
 * The details screen's play-from-start and start-over through TvDetailsViewModel against the
 * backend stand-in on loopback: playing a series whose episodes are not on screen yet (the play
 * action's TvSuspendWorker kind 25) fetches the season and hands its first episode off from the
 * start; start over (reloadCurrentEpisode) hands the chosen title off from the resume target, or
 * from the start once the target is cleared. pickStartEpisode passes over episodes not out yet.
 */
package app.tvdetails

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.Episode
import app.anime.EpisodeAvailability
import app.anime.Series
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.playback.pickStartEpisode
import app.progress.ProgressSyncer
import app.tasks.TvSuspendWorker
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

/**
 * Each test builds its own TvDetailsViewModel through seriesViewModel, signed in against a
 * BackendStub serving catalogue.json, on the series slug "gorod-vetrov".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayFromStartTest {
    /**
     * The stub is started as a field, so JUnit's fresh instance per test method gives every test
     * its own running server, and tearDown stops it.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same TokenManager goes to ApiProvider, ProgressSyncer and signIn, so the session that
     * signIn stores is the one the later requests carry.
     */
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))

    @After
    fun tearDown() {
        // The base-URL property is global to the JVM; clearing it keeps this test's stub address
        // out of the next test.
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    private fun seriesViewModel(): TvDetailsViewModel {
        // The stub's address has to be in the property before ApiProvider is built.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        // signIn runs to completion before the view model exists, so its first loads go out signed
        // in.
        runBlocking { signIn(stub, api, tokens) }
        // ProgressRepository and ProgressSyncer share one dao from the "tordelor-database" Room
        // database.
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        // The SavedStateHandle entries act as the screen's navigation arguments: the series slug
        // "gorod-vetrov" of type SERIES.
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to "gorod-vetrov", "type" to "SERIES")))
        // The wait covers both the content reaching Success and linkedProgressState becoming
        // non-null, so every test starts with both loads done.
        runMainUntil { vm.uiState.value is Success && vm.linkedProgressState.value != null }
        return vm
    }

    @Test
    fun playingASeriesWithoutEpisodesOnScreenFetchesTheSeasonAndStartsItsFirstEpisode() {
        val vm = seriesViewModel()
        val series = (vm.uiState.value as Success).content as Series
        // Emptying each season's episode list gives a series whose episodes are not on screen, and
        // audioTracksFlow then reads as empty.
        vm.seasons.value = vm.seasons.value.map { it.copy(episodes = ArrayList()) }
        assertEquals(emptyList<Episode>(), vm.audioTracksFlow.value)

        // The worker runs with kind 25, the play action's, and is kept in playJob like a job the
        // screen starts.
        vm.playJob = vm.viewModelScope.launch(block = TvSuspendWorker(vm, series, null, 25))
        // The hand-off is set only after the worker has fetched the season, so the test polls the
        // main looper until it appears.
        runMainUntil { vm.handOff.value != null }
        val handOff = vm.handOff.value!!
        assertEquals("s1-s1e1", handOff.episode!!.id)
        // A position of 0 ms means the first episode is handed off from the start, not from saved
        // progress.
        assertEquals(0L, handOff.resume.positionMs)
        // The fetched season also refills audioTracksFlow, led by the same first episode.
        assertEquals("s1-s1e1", vm.audioTracksFlow.value.first().id)
    }

    @Test
    fun startOverHandsOffFromTheResumeTargetThenFromTheStart() {
        val vm = seriesViewModel()
        vm.selectedEpisode.value = vm.episodes().first()
        // 600,000 ms is 10 minutes into a 2,400,000 ms (40-minute) run.
        vm.resumeTarget.value = ResumeTarget(1, 1, 600_000L, 2_400_000L)
        vm.reloadCurrentEpisode()
        // No wait is needed here: reloadCurrentEpisode has set the hand-off by the time it
        // returns.
        assertEquals(600_000L, vm.handOff.value!!.resume.positionMs)

        vm.resumeTarget.value = null
        // With no resume target, the duration of the rebuilt target is taken from durationMs, so
        // it is set here.
        vm.durationMs.value = 2_400_000L
        vm.reloadCurrentEpisode()
        // The hand-off keeps the target's other fields and only resets the position to 0; the
        // 2,400,000 ms duration comes from durationMs.
        assertEquals(ResumeTarget(1, 1, 0L, 2_400_000L), vm.handOff.value!!.resume)
    }

    @Test
    fun theStartEpisodeIsTheFirstOneThatIsOut() {
        // The built episodes differ only in id and availability, so availability alone decides the
        // pick.
        fun episode(id: String, status: EpisodeAvailability) = Episode(id, 1, id, null, null, null, status = status, airDate = null)
        val upcoming = episode("e0", EpisodeAvailability.UPCOMING)
        val out = episode("e1", EpisodeAvailability.AVAILABLE)
        // An UPCOMING episode placed first is passed over, and the first AVAILABLE one is
        // returned.
        assertEquals(out, pickStartEpisode(listOf(upcoming, out)))
        // A list holding only episodes not yet out gives null.
        assertEquals(null, pickStartEpisode(listOf(upcoming)))
    }
}

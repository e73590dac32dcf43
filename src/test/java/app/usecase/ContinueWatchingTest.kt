/*
 * Continue watching through the app's own classes (ProgressRepository over the Room DAO and
 * ProgressSyncer, ProgressResolver, ContinueWatchingUseCase) against the backend stand-in on
 * loopback: a title watched here and one watched on another device both reach the list, and both
 * come back from the server after the local progress is cleared.
 */
package app.usecase

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentType
import app.anime.Movie
import app.anime.VideoQuality
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.network.model.WatchProgressUpdateRequest
import org.tordelor.stub.BackendStub
import sync.SyncManager
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContinueWatchingTest {
    private val stub = BackendStub(
        BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json")),
    ).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    private fun movie(id: String) =
        Movie(id = id, slug = id, title = id, year = 2020, quality = VideoQuality("HD"), poster = null, type = ContentType.MOVIE)

    @Test
    fun localAndServerProgressMakeTheListAndComeBackAfterClearing() = runBlocking {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(context, tokens)
        signIn(stub, api, tokens)

        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val syncer = ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty())
        val repository = ProgressRepository(dao, syncer)
        val useCase = ContinueWatchingUseCase(repository)
        val resolver = ProgressResolver(repository)

        // Watched on another device: only the server knows it.
        api.watchProgressApi.updateWatchProgress("m2", WatchProgressUpdateRequest(watchedSeconds = 1_200, totalSeconds = 6_000))
        Thread.sleep(5)
        // Watched here: 10 of 100 minutes, saved locally and sent when the activity stops.
        repository.saveWatchProgress("m1", ContentType.MOVIE, "m1", "", "m1", 600_000L, 6_000_000L, null, null, null, null, null)
        SyncManager(syncer).syncNow().join()
        assertEquals(listOf("m1"), useCase.cancelOlderThan().first().map { it.contentId })

        // Opening m2's details pulls its server progress into the database.
        resolver.resolveProgress(movie("m2"))
        assertEquals(listOf("m1", "m2"), useCase.cancelOlderThan().first().map { it.contentId })

        // Resync pushes what is pending and clears the local rows; the server still has both.
        useCase.resync()
        assertEquals(emptyList<String>(), useCase.cancelOlderThan().first().map { it.contentId })
        val history = useCase.loadRecent(page = 1)!!
        assertEquals(listOf("m1" to 600_000L, "m2" to 1_200_000L), history.items.map { it.contentId to it.positionMs })

        // Opening the titles again brings their progress back, newest first.
        history.items.forEach { resolver.resolveProgress(movie(it.contentId)) }
        val list = useCase.cancelOlderThan().first()
        assertEquals(listOf("m1", "m2"), list.map { it.contentId })
        assertEquals(600_000L, list[0].positionMs)
    }
}

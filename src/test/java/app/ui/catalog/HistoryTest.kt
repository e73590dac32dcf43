/*
 * The History tab through the app's own classes (ApiProvider, ProgressRepository over Room and
 * ProgressSyncer, ContinueWatchingUseCase, CatalogViewModel) against the backend stand-in on
 * loopback: titles watched show newest first, the films filter narrows the list, and "all" brings
 * every title back.
 */
package app.ui.catalog

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import app.usecase.ContinueWatchingUseCase
import java.util.Optional
import kotlinx.coroutines.Dispatchers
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
import testing.runMainUntil
import testing.signIn

/**
 * This test checks state only: order, positions and type filtering are read straight from
 * CatalogViewModel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HistoryTest {
    /**
     * A fresh stub is started for each test instance and stopped in tearDown.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    @Test
    fun watchedTitlesShowNewestFirstAndByType() {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(context, tokens)
        runBlocking {
            signIn(stub, api, tokens)
            api.watchProgressApi.updateWatchProgress("m2", WatchProgressUpdateRequest(watchedSeconds = 1_200, totalSeconds = 6_000))
            // The short pause gives the two updates distinct times. The episode update, made
            // second, is the one expected first below.
            Thread.sleep(5)
            api.watchProgressApi.updateEpisodeProgress("s1", "s1-s1e2", WatchProgressUpdateRequest(watchedSeconds = 300, totalSeconds = 2_400))
        }
        // Room and the syncer are set up after the uploads, so the first load sees both records.
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val repository = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val vm = CatalogViewModel(ContinueWatchingUseCase(repository))

        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.isNotEmpty() }
        // Items are listed newest first, so series s1 comes before film m2.
        assertEquals(listOf("s1", "m2"), vm.state.value.items.map { it.contentId })
        // The film's 1,200 watched seconds come back as 1,200,000 ms.
        assertEquals(1_200_000L, vm.state.value.items[1].positionMs)

        // With the "movie" type, only m2 should remain.
        vm.selectType("movie")
        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.size == 1 }
        assertEquals("m2", vm.state.value.items.single().contentId)

        // A null type removes the filter, and the wait for two items shows both titles are back.
        vm.selectType(null)
        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.size == 2 }
    }
}

/*
 * Adding and removing a title from My list through the app's own classes (the details screen's
 * TvDetailsViewModel toggling WatchlistRepository, the My list tab's StateViewModel paging
 * WatchlistApi) against the backend stand-in on loopback: the title added on its details screen
 * is listed in My list, and gone from it once removed.
 */
package app.downloads

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import app.tvdetails.Success
import app.tvdetails.TvDetailsViewModel
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import app.usecase.WatchProgressSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

/**
 * Checks the watchlist both ways against the BackendStub server. The details view model's toggle
 * changes server state, which is read back directly through WatchlistApi. The My list view model
 * is checked separately after each change. The view model, the repository and the DAO-backed
 * progress repository are built by hand in the order their constructors need them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WatchlistTest {
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
    /**
     * Field initialisers run per test instance, so context and tokens are fresh for each test
     * method.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /**
     * Sets the base URL before building the provider, then signs in, so each API call made through
     * it goes to this stub as the signed-in user.
     */
    private fun signedInApi(): ApiProvider = runBlocking {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        signIn(stub, api, tokens)
        api
    }

    /**
     * Reads the ids straight from the server through the API, without the repository, so the
     * asserts see what was actually stored.
     */
    private fun serverIds(api: ApiProvider) = runBlocking { api.watchlistApi.getWatchlistIds() }.contentIds

    @Test
    fun filmIsAddedToTheWatchlistShownInMyListAndTakenOff() {
        val api = signedInApi()
        val watchlist = WatchlistRepository(api.watchlistApi)
        val myList = StateViewModel(WatchProgressSource(watchlist), WatchProgressSource(watchlist))
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        // The SavedStateHandle supplies the slug and type arguments that the view model is given
        // in the app, here for the film whose server id is "m1".
        val vm = TvDetailsViewModel(api.contentApi, progress, watchlist, SavedStateHandle(mapOf("slug" to "tihaya-gavan", "type" to "MOVIE")))
        // Both the details screen and My list must have finished their first load, so the starting
        // state is known to be empty.
        runMainUntil { vm.uiState.value is Success && !myList.uiState.value.isLoading }
        assertFalse(vm.isFavorite.value)
        assertEquals(emptyList<Any>(), myList.uiState.value.items)

        vm.toggleWatchlist()
        // The local flag alone could flip before the request ends, so the wait also needs the
        // toggle job completed and the server holding exactly "m1". The `!!` relies on the toggle
        // having set watchlistJob.
        runMainUntil { vm.isFavorite.value && vm.watchlistJob!!.isCompleted && serverIds(api) == listOf("m1") }
        runMainUntil { myList.uiState.value.items.map { it.id } == listOf("m1") }

        // The second toggle is expected to remove the same id, leaving both the server set and the
        // list empty.
        vm.toggleWatchlist()
        runMainUntil { !vm.isFavorite.value && vm.watchlistJob!!.isCompleted && serverIds(api).isEmpty() }
        runMainUntil { myList.uiState.value.items.isEmpty() }
    }
}

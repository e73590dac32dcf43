/*
 * The home rows through the app's own classes as Hilt joins them (ApiProvider's ContentApi in
 * ContentRepository2, ContinueWatchingUseCase over ProgressRepository, WatchProgressSource over
 * WatchlistRepository, HomeViewModel) against the backend stand-in with the sample catalogue: the
 * featured banner and every row come from the server, ordered as the server sends them.
 */
package app.home

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentItem
import app.content3.ApiProvider
import app.content3.ContentRepository2
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import app.torrent.PlayerWindow
import app.usecase.ContinueWatchingUseCase
import app.usecase.WatchProgressSource
import coil3.ImageLoader
import java.io.File
import java.time.Duration
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub

/**
 * Builds HomeViewModel from the real repositories over an ApiProvider pointed at the BackendStub
 * server, with no sign-in. It then drives the main looper until featuredFlow holds a
 * HomeSuccessState whose seven rows are all non-null. After that it checks each row's titles and
 * sizes against the sample catalogue. The same ContinueWatchingUseCase is passed for four
 * constructor slots, and the same WatchProgressSource for two.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeTest {
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /**
     * The `!!` turns a row that is still null into an immediate failure, and the cast assumes
     * every row element is a ContentItem.
     */
    private fun titles(items: List<*>?) = items!!.map { (it as ContentItem).title }

    @Test
    fun homeRowsLoadFromTheServer() {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(context, tokens)
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        // ProgressSyncer gets Dispatchers.IO and an empty Optional.
        val progress = ContinueWatchingUseCase(
            ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty())),
        )
        val watchlist = WatchProgressSource(WatchlistRepository(api.watchlistApi))
        val vm = HomeViewModel(
            ContentRepository2(api.contentApi), progress, progress, progress, progress, watchlist, watchlist,
            ImageLoader(context), PlayerWindow(), context,
        )

        var state: HomeState = vm.featuredFlow.value
        // Up to 200 rounds. Each round idles the Robolectric main looper by 100 ms of its clock
        // and sleeps 20 ms of real time, so IO threads can deliver responses. That is about 4 s of
        // real sleep and 20 s of looper time at most.
        repeat(200) {
            state = vm.featuredFlow.value
            // Rows arrive one by one (a Success is published while others still load): wait for all seven.
            val rows = state as? HomeSuccessState
            if (rows != null && listOf(rows.featuredItems, rows.popularMovies, rows.releases, rows.recentlyAdded,
                    rows.popularCartoons, rows.popularSeries, rows.popularAnime).all { it != null }) return@repeat
            // idleFor runs the main-looper tasks that come due within the next 100 ms of
            // Robolectric's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // If the rows never all arrived, this cast or one of the `!!` in titles() fails the test.
        val rows = state as HomeSuccessState
        // The featured order must match the server's order exactly: five titles, with the film
        // first and the anime last.
        assertEquals(listOf("Тихая гавань", "Ночной экспресс", "Город ветров", "Лесные друзья", "Клинок зари"), titles(rows.featuredItems))
        assertEquals("Тихая гавань", titles(rows.popularMovies).first())
        assertEquals(3, titles(rows.popularCartoons).size)
        assertEquals("Город ветров", titles(rows.popularSeries).first())
        assertEquals("Клинок зари", titles(rows.popularAnime).first())
        assertEquals(5, titles(rows.releases).size)
        assertEquals(5, titles(rows.recentlyAdded).size)
        // With no progress recorded and no sign-in, the hero flow is expected to be an empty list.
        assertEquals(emptyList<Any>(), vm.heroFlow.value)
    }
}

/*
 * A catalogue section through the app's own classes (ApiProvider's ContentApi, FilterRepository,
 * SectionCatalogViewModel) against the backend stand-in on loopback: the films section opens on its
 * first page, a genre narrows it, the next page is appended, and clearing the genre lists all again.
 * A filter is applied as the screen's filter chips apply it (MultiActionLambda case 2): the choice
 * goes into the state and the grid reloads from page 1.
 */
package account

import testing.runMainUntil
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentItem
import app.content3.ApiProvider
import app.content3.FilterRepository
import app.continuation.TokenManager
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SectionCatalogTest {
    /** 30 films, every third a comedy, the rest dramas; one cartoon that the films section must not list. */
    private val titles = (1..30).map { n ->
        buildJsonObject {
            put("id", "m$n"); put("slug", "film-$n"); put("title", "Фильм $n"); put("year", 2000 + n)
            put("type", "movie"); put("genre", if (n % 3 == 0) "комедия" else "драма"); put("quality", "FHD")
            put("popularity", 100 - n)
        }
    } + buildJsonObject { put("id", "c1"); put("slug", "cartoon"); put("title", "Мульт"); put("type", "cartoon"); put("genre", "комедия") }

    private val stub = BackendStub(titles)

    @Before
    fun setUp() {
        stub.start()
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }


    private fun SectionCatalogViewModel.ids() = state.value.items.map { (it as ContentItem).id }

    @Test
    fun sectionLoadsPagesAndFiltersFromTheServer() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val api = ApiProvider(context, TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)))
        val vm = SectionCatalogViewModel(FilterRepository(api), SavedStateHandle(mapOf("section" to "movies")))

        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.isNotEmpty() && vm.state.value.filters != null }
        assertEquals(null, vm.state.value.error)
        assertEquals((1..24).map { "m$it" }, vm.ids())
        assertEquals(2, vm.state.value.pagination!!.totalPages)
        assertTrue(vm.state.value.filters!!.genres.any { it.value == "комедия" })

        vm.reload(refresh = false)
        runMainUntil { !vm.state.value.isLoadingMore && vm.state.value.items.size > 24 }
        assertEquals((1..30).map { "m$it" }, vm.ids())
        assertEquals(2, vm.state.value.pagination!!.currentPage)

        vm.uiState.update { it.copy(selectedGenre = "комедия") }
        vm.reload(refresh = true)
        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.size == 10 }
        assertEquals((3..30 step 3).map { "m$it" }, vm.ids())

        vm.uiState.update { it.copy(selectedGenre = null) }
        vm.reload(refresh = true)
        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.size == 24 }
        assertEquals("m1", vm.ids().first())
    }
}

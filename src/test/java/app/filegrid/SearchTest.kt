/*
 * Search through the app's own classes (ApiProvider's ContentApi in ApiHolder and
 * ContentRepository2, SearchViewModel) against the backend stand-in with the sample catalogue:
 * before anything is typed the popular films show; typed text, once it settles, finds the titles
 * whose name holds it; a word that matches none gives the empty result; clearing the box goes back.
 */
package app.filegrid

import testing.runMainUntil
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentItem
import app.content3.ApiHolder
import app.content3.ApiProvider
import app.content3.ContentRepository2
import app.continuation.TokenManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchTest {
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json")))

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


    private fun titles(items: List<Any?>) = items.map { (it as ContentItem).title }

    @Test
    fun typedTextFindsTheMatchingTitles() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val api = ApiProvider(context, TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)))
        val vm = SearchViewModel(ApiHolder(api.contentApi), ContentRepository2(api.contentApi))

        runMainUntil { vm.results.value is SearchIdle }
        assertEquals("Тихая гавань", titles((vm.results.value as SearchIdle).popularContent).first())

        vm.queryState.value = "гав"
        runMainUntil { vm.results.value is SearchSuccess }
        val found = vm.results.value as SearchSuccess
        assertEquals(listOf("Тихая гавань"), titles(found.results))
        assertEquals("гав", found.query)

        vm.queryState.value = "шкОЛа"
        runMainUntil { (vm.results.value as? SearchSuccess)?.query == "шкОЛа" }
        assertEquals(listOf("Школа магии"), titles((vm.results.value as SearchSuccess).results))

        vm.queryState.value = "пингвин"
        runMainUntil { vm.results.value is SearchEmpty }
        assertEquals(SearchEmpty("пингвин"), vm.results.value)

        vm.queryState.value = " "
        runMainUntil { vm.results.value is SearchIdle }
    }
}

/*
 * The licences screen's data as LicenseLoader reads it from the app's assets: the list holds the
 * bundled components of both catalogs in id order, and one component's texts split into its
 * copyright notice and the licence text.
 */
package license

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LicenseLoaderTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theLicencesListLoadsAndAComponentOpens() {
        val components = LicenseLoader.loadComponents(context)
        val ids = components.map { it.id }
        assertTrue(ids.containsAll(listOf("androidx", "okhttp", "kotlin-stdlib", "libtorrent4j")))
        assertEquals(ids.sortedWith(String.CASE_INSENSITIVE_ORDER), ids)

        val okhttp = components.first { it.id == "okhttp" }
        assertEquals("Apache License 2.0", okhttp.license)
        val parts = LicenseLoader.splitLicenses(context, okhttp)
        assertEquals("Copyright (c) 2013 Square, Inc.", parts.copyright)
        assertTrue(parts.licenseTexts.single().startsWith("Apache License"))
    }
}

/*
 * Update files are cleaned up: what a download left in cacheDir/updates (a finished or a partial
 * APK) is removed in the background once the main activity schedules the cleanup, as
 * TvMainActivity does through CacheCleanupScheduler. Then the rule it rests on: only .apk and
 * .part files of that folder go; other files and subfolders stay.
 */
package app.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import housekeeping.CacheCleanupScheduler
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCleanupTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun leftoverUpdateFilesAreClearedWhenTheAppStarts() {
        val updatesDir = File(context.cacheDir, "updates").apply { mkdirs() }
        val apk = File(updatesDir, "update.apk").apply { writeBytes(ByteArray(1000)) }
        val part = File(updatesDir, "update.part").apply { writeBytes(ByteArray(500)) }

        CacheCleanupScheduler.schedule(context) { UpdateCleaner }

        val deadline = System.currentTimeMillis() + 10_000
        while ((apk.exists() || part.exists()) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(apk.exists())
        assertFalse(part.exists())
    }

    @Test
    fun onlyApkAndPartFilesOfTheFolderGo() {
        val dir = File(context.cacheDir, "cleanup-rule").apply { mkdirs() }
        File(dir, "a.apk").writeText("x")
        File(dir, "b.part").writeText("x")
        val note = File(dir, "notes.txt").apply { writeText("x") }
        val nested = File(dir, "sub").apply { mkdirs() }.let { File(it, "c.apk").apply { writeText("x") } }

        UpdateCleaner.deleteStaleFiles(dir) { false }

        assertEquals(setOf("notes.txt", "sub"), dir.list()!!.toSet())
        assertTrue(note.exists() && nested.exists())
    }
}

/*
 * Returns, by kind, a value built from the given Context: the preferences file path, objects
 * seeded from the context or its cache directory, or package-installer access. Kinds 4 and above
 * return the same installer.
 */
package app.init

import android.content.Context
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import java.io.File
import okio.Path.Companion.toOkioPath

class ContextAction(val context: Context, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val context = context

        return when (kind) {
            0 -> File(context.applicationContext.filesDir, "datastore/" + "user_preferences" + ".preferences_pb")
            1 -> MemoryCache.Builder().apply {
                maxSizePercent(context, 0.25)
            }.build()
            2 -> DiskCache.Builder().directory(context.cacheDir.resolve("image_cache").toOkioPath()).maxSizeBytes(52428800L).build()
            3 -> context.packageManager.canRequestPackageInstalls()
            4 -> context.packageManager.packageInstaller
            else -> context.packageManager.packageInstaller
        }
    }
}

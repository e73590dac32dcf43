/*
 * Returns, by kind, a value built from the given Context: the preferences file path, objects
 * seeded from the context or its cache directory, or package-installer access. Kinds 4 and above
 * return the same installer.
 */
package app.init

import android.content.Context
import java.io.File

class ContextAction(val context: Context, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val context = context

        return when (kind) {
            0 -> File(context.applicationContext.filesDir, "datastore/" + "user_preferences" + ".preferences_pb")
            1 -> l0.h_2(14, false).apply {
                F(0.25, context)
            }.v()
            2 -> i7.i_2(52428800L, ja.d_2.j, gb.o_2.a_3, be.h_2.v(context.cacheDir.resolve("image_cache")))
            3 -> context.packageManager.canRequestPackageInstalls()
            4 -> context.packageManager.packageInstaller
            else -> context.packageManager.packageInstaller
        }
    }
}

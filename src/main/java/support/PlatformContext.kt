/*
 * What LibTorrentSession needs of the platform: the application context (for the files
 * directory where the session state lives, and for the ActivityManager it asks about memory) and
 * ensureLoaded, which loads libtorrent's native library once, before the first update of the
 * session touches a native object. Every later call returns at once.
 */
package support

import android.content.Context
import org.libtorrent4j.swig.libtorrent_jni

class PlatformContext(val context: Context) {
    private val loaded by lazy {
        // Loading the JNI class runs its static initialiser, which loads the native library.
        Class.forName(libtorrent_jni::class.java.name, true, libtorrent_jni::class.java.classLoader)
    }

    fun ensureLoaded() {
        loaded
    }
}

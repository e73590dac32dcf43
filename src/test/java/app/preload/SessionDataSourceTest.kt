/*
 * The torrent path's last step: the file's bytes, as the session's piece channel serves them,
 * reach the player through SessionDataSource (and its SessionReadCache) from the position the
 * player asks for. A proxy stands in for the engine's session.
 */
package app.preload

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.byteSession

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionDataSourceTest {
    private val file = ByteArray(200_000) { (it * 31 + 7).toByte() }
    private val seeks = mutableListOf<Long>()

    private val session = byteSession("torrent://abc/video.mkv", file) { seeks.add(it) }

    @Test
    fun readsTheFileFromTheRequestedPositionToItsEnd() {
        val source = SessionDataSource(session)
        val length = source.open(DataSpec.Builder().setUri(Uri.parse("torrent://abc/video.mkv")).setPosition(150_000).build())
        assertEquals(50_000L, length)
        assertEquals(listOf(150_000L), seeks)
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val n = source.read(buffer, 0, buffer.size)
            if (n == C.RESULT_END_OF_INPUT) break
            out.write(buffer, 0, n)
        }
        source.close()
        assertArrayEquals(file.copyOfRange(150_000, 200_000), out.toByteArray())
    }
}

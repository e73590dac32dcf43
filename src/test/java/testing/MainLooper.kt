/*
 * Shared by the tests that wait on the app's coroutines: moves Robolectric's main looper on in
 * steps (it does not advance by itself) while real threads (OkHttp, the stand-ins) answer, until
 * the condition holds, or fails after about fifty seconds of looper time.
 */
package testing

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

fun runMainUntil(done: () -> Boolean) {
    repeat(200) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/*
 * Shared by the tests that wait on the app's coroutines: moves Robolectric's main looper on in
 * steps (it does not advance by itself) while real threads (OkHttp, the stand-ins) answer, until
 * the condition holds, or fails after fifty seconds of looper time and at least twenty real seconds
 * (a loaded machine answers slower over loopback).
 */
package testing

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

fun runMainUntil(done: () -> Boolean) {
    val realEnd = System.nanoTime() + 20_000_000_000L
    var steps = 0
    while (steps++ < 200 || System.nanoTime() < realEnd) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

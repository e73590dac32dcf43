/*
 * The start command of the README: boots the real TordelorTvApplication and TvMainActivity under
 * Robolectric and acts as the TV remote. It reads one key a line from standard input (up, down,
 * left, right, enter, back; any other line is typed as text), sends it to the window, and after the
 * start and after each key prints the texts on screen and writes target/remote/NNN.png. The
 * backend stand-in runs on loopback meanwhile (port -Dbackend.port, 8080 unless given), so its
 * activation page can be used from another terminal. It adds no screen and no logic of the app's
 * own. Between keys the app keeps running, its looper following real time, as on a TV (the
 * stand-in's answers come in meanwhile). Not a test: run it by name (see the README). No compose
 * test rule, whose clock would hold the activity's recompositions.
 */
package org.tordelor.tv

import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(StartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class RemoteControl {
    @Test
    fun run() {
        val out = File(System.getProperty("remote.out", "target/remote"))
        val backend = Screen.standIns(System.getProperty("backend.port", "8080").toInt())
        println("=== backend stand-in at ${backend.baseUrl}")
        try {
            Screen.launch().use { controller ->
                val activity = controller.get()
                var step = 0
                fun show(what: String) {
                    Screen.settle()
                    val png = File(out, "%03d.png".format(step++))
                    Screen.png(activity, png)
                    println("=== $what -> $png")
                    Screen.texts(activity).forEach { println("  $it") }
                    println("=== end")
                    System.out.flush()
                }
                show("start")
                // Lines are read on a thread of their own; an empty Optional marks the end of input.
                val lines = LinkedBlockingQueue<java.util.Optional<String>>()
                Thread {
                    val input = System.`in`.bufferedReader()
                    while (true) lines.put(java.util.Optional.ofNullable(input.readLine() ?: break))
                    lines.put(java.util.Optional.empty())
                }.apply { isDaemon = true }.start()
                while (!activity.isFinishing) {
                    var next = lines.poll(100, TimeUnit.MILLISECONDS)
                    while (next == null) {
                        Screen.settle(100)
                        next = lines.poll(100, TimeUnit.MILLISECONDS)
                    }
                    val line = next.orElse(null) ?: break
                    if (line.isBlank()) continue
                    Screen.press(activity, line)
                    show(line.trim())
                }
            }
        } finally {
            backend.stop()
        }
    }
}

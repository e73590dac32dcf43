/*
 * The start command of the README: boots the real TordelorTvApplication and TvMainActivity under
 * Robolectric and acts as the TV remote. It reads one key a line from standard input (up, down,
 * left, right, enter, back; any other line is typed as text), sends it to the window, and after the
 * start and after each key prints the texts on screen and writes target/remote/NNN.png. The
 * backend stand-in runs on loopback meanwhile (port -Dbackend.port, 8080 unless given), so its
 * activation page can be used from another terminal. It adds no screen and no logic of the app's
 * own. Not a test: run it by name (see the README). No compose test rule, whose clock would hold the
 * activity's recompositions.
 */
package org.tordelor.tv

import java.io.File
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
                val input = System.`in`.bufferedReader()
                while (!activity.isFinishing) {
                    val line = input.readLine() ?: break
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

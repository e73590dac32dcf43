/*
 * Switches the stream engine's extra diagnostics on; while off, a stream session builds no
 * SessionDiagnostics.
 */
package debug

object Diagnostics {
    @Volatile var on: Boolean = false

    fun enabled(): Boolean = on
}

/*
 * Wraps a screen exit so that a view result held by the holder is delivered before exit runs, and
 * the holder is released only after exit.
 */
package app.player

class ExitGuard(
    val onDeliver: (PlayerStop) -> Unit,
    val cleanup: () -> Unit,
    val onStart: () -> Unit,
) {

    var holderProvider: (() -> ViewProviderHolder?)? = null

    /** Delivers the pending result, runs [exit], then releases the holder. */
    fun runExit(exit: () -> Unit) {
        val holder = holderProvider?.invoke()
        val view = holder?.view
        if (view != null) {
            onDeliver(view)
        }
        exit()
        if (holder != null) {
            holder.release()
        }
    }
}

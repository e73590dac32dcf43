/*
 * The click handler app.navigation2's ComposableRoute remembers for a details card (it builds it
 * with kind 1, the only kind it asks for): each click reads the model State at that moment and
 * calls the function it holds, so the card reaches the newest callback the route was given, as a
 * rememberUpdatedState callback does.
 */
package app.navigation

import androidx.compose.runtime.State

class GetAnimeFiltersContinuation(private val model: State<*>, val kind: Int) : () -> Unit {
    override fun invoke() {
        @Suppress("UNCHECKED_CAST")
        (model.value as () -> Any?).invoke()
    }
}

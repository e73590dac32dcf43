/*
 * The sources a title can be played from, as the sources screen lists them: single sources
 * (SourceItem) and groups of them (SourceGroup), and the view model that runs the screen's
 * actions on them off the main thread (OneArgLambda kinds 4 to 6 launch a ScopedTask in its
 * scope on ioContext).
 */
package sources

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** One source of a title: its id and the name the list shows. */
data class SourceItem(val id: String, val title: String)

/** A named group of sources (one quality or one voice-over). */
data class SourceGroup(val title: String, val items: List<SourceItem>)

open class SourcesViewModel : ViewModel() {
    /** Where the screen's source actions run. */
    open val ioContext: CoroutineContext get() = Dispatchers.IO
}

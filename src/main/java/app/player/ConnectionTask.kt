/*
 * A single callable that does one of four jobs, chosen by kind, and casts target and argument to
 * whatever that job needs. Kinds 0 and 1 pass an Entry or a category id to a callback, and kind 2
 * starts a ContentJob for a content item. Every other kind, including the 3 set by the
 * two-argument constructor, drives a reader over a connection and reports how it ended.
 */
package app.player

import content.ContentJob
import content.ContentViewModel
import java.io.IOException
import model.Category
import model.ContentItem
import model.Entry
import kotlinx.coroutines.launch

class ConnectionTask : Function0<Any?> {
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    @JvmField
    val argument: Any?

    constructor(target: Any?, kind: Int, argument: Any?) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Stores connection in argument and reader in target, the reverse of the parameter order, to
     * match the casts in the last branch.
     */
    constructor(connection: za.n_2, reader: za.r_2) {
        this.kind = 3
        this.argument = connection
        this.target = reader
    }

    override fun invoke(): Any? {
        val unit = Unit
        return when (kind) {
            0 -> {
                (target as Function1<Any?, Any?>).invoke(argument as Entry)
                unit
            }
            1 -> {
                val callback = target as Function1<Any?, Any?>
                val categoryId = (argument as Category).id
                // "all" means no filter.
                callback.invoke(if (categoryId != "all") categoryId else null)
                unit
            }
            2 -> {
                val viewModel = target as ContentViewModel
                val contentId = (argument as ContentItem).contentId
                // The job is built with the view model and the item's contentId and started
                // through ca.d0.x with a scope taken from the view model.
                androidx.lifecycle.n0_2.j(viewModel).launch(block = ContentJob(viewModel, contentId, null))
                unit
            }
            else -> {
                val connection = argument as za.n_2
                val reader = target as za.r_2
                // Reads the connection preface, then frames until the stream ends.
                try {
                    if (!reader.b(true, this)) {
                        throw IOException("Required SETTINGS preface not received")
                    }
                    while (reader.b(false, this)) {
                    }
                } catch (e: IOException) {
                    // An IOException, including the one raised when the preface is missing,
                    // reports b(2, 2, e) and returns unit normally, so the error does not reach
                    // the caller.
                    connection.b(2, 2, e)
                    ta.b_2.d(reader)
                    return unit
                } catch (e: Throwable) {
                    // Any other Throwable reports b(3, 3, null) and is rethrown after
                    // ta.b_2.d(reader).
                    connection.b(3, 3, null)
                    ta.b_2.d(reader)
                    throw e
                }
                // A clean end of the loop reports b(1, 9, null). ta.b_2.d(reader) runs on every
                // one of the three paths.
                connection.b(1, 9, null)
                ta.b_2.d(reader)
                unit
            }
        }
    }
}

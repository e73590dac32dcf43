/*
 * Connects Android view translation to the window's virtual semantics nodes, keyed by node id.
 * buildTranslationRequests sends one request per node with text to the collector. Responses come
 * back keyed by the same ids, and applyOnMainThread passes them to applyTranslations, which calls
 * each node's set-text handler. Nodes are looked up again when responses are applied, so a node
 * that has disappeared is skipped.
 */
package translation

import android.os.Build
import android.os.Looper
import android.util.LongSparseArray
import android.view.translation.TranslationRequestValue
import android.view.translation.ViewTranslationRequest
import android.view.translation.ViewTranslationResponse
import compat.ApiCompat
import semantics.ActionEntry
import semantics.ActionKeys
import semantics.PropertyKeys
import text.AnnotatedString
import ui.SemanticsEntry
import app.content.MediaUtils
import java.util.function.Consumer

/**
 * View translation (API 31+) for the virtual semantics nodes of a [PlayerWindow]: builds text
 * requests from the nodes and writes the translated texts back through their set-text action.
 */
internal object TranslationHelper {

    /** Writes each translated text back to its node through the node's set-text action. */
    fun applyTranslations(window: PlayerWindow, responses: LongSparseArray<ViewTranslationResponse>) {
        for (i in 0 until responses.size()) {
            val id = responses.keyAt(i)
            // When a response, its value or its text is missing, the entry is skipped, so the node
            // keeps its current text.
            val text = TranslationValues.responseValue(responses.get(id) ?: continue)?.text ?: continue
            val e = window.semanticsEntries()[id.toInt()] as SemanticsEntry? ?: continue
            val node = e.node ?: continue
            // A node without a set-text action cannot take the translation and is left unchanged.
            val action = node.config.props[ActionKeys.setText] as ActionEntry<*>? ?: continue
            @Suppress("UNCHECKED_CAST") (action.handler as ((AnnotatedString) -> Boolean)?)
                ?.invoke(AnnotatedString(text.toString()))
        }
    }

    /** Builds one text translation request for each virtual node that has text. */
    fun buildTranslationRequests(
        window: PlayerWindow,
        virtualIds: LongArray,
        supportedFormats: IntArray,
        requestsCollector: Consumer<ViewTranslationRequest>,
    ) {
        for (id in virtualIds) {
            val e = window.semanticsEntries()[id.toInt()] as SemanticsEntry? ?: continue
            val node = e.node ?: continue
            ApiCompat.prepare()
            val b = ApiCompat.newTranslationRequestBuilder(window.view.autofillId, node.id)
            // Nodes without a text property produce no request. The property's items are passed to
            // MediaUtils.joinToString with a newline separator.
            val braces = (node.config.props[PropertyKeys.text] as List<*>?)
                ?.let { MediaUtils.joinToString("\n", it) }
                ?: continue
            TranslationValues.setRequestValue(b, TranslationRequestValue.forText(AnnotatedString(braces)))
            requestsCollector.accept(b.build())
        }
    }

    /** Applies the responses on the main thread. On API < 31 nothing runs. */
    fun applyOnMainThread(window: PlayerWindow, responses: LongSparseArray<ViewTranslationResponse>) {
        if (Build.VERSION.SDK_INT < 31) return
        // On the main thread the responses are applied at once. From any other thread they are
        // posted to the view, so the set-text handlers always run on the main thread.
        if (Looper.getMainLooper().thread == Thread.currentThread()) applyTranslations(window, responses)
        else window.view.post { applyTranslations(window, responses) }
    }

}

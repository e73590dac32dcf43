/*
 * Fills a semantics scope for an editable text field from its displayed text, editor value and
 * enabled flag. It publishes the text, the selection and the editable state, then registers
 * actions under two rules. Text-changing actions (set, insert, cut, paste) exist only when the
 * field is enabled. Copy and cut exist only when the selection is not collapsed. Selection, IME,
 * click and long-click actions are always registered.
 */
package app.ui4

import actions.InsertTextAction
import callbacks.EditCallbacks
import editing.DisplayedText
import editing.EditorValue
import editing.ImeActionValue
import editing.ImeSettings
import focus.CapturedAction
import focus.FocusTarget
import selection.SelectionCommand
import app.ui4.SelectionController
import semantics.LabeledAction
import semantics.SemanticsActionKeys
import semantics.SemanticsFunctions
import semantics.SemanticsKeys
import semantics.SemanticsScope
import text.RangeValue
import kotlin.jvm.internal.Lambda

class PipelineSetupLambda(
    val pipeline: DisplayedText,
    val config: EditorValue,
    val enabled: Boolean,
    val options: ImeSettings,
    val style: EditorState,
    val callbacks: EditCallbacks,
    val scope: SelectionController,
    val theme: FocusTarget,
) : Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(receiver: SemanticsScope) {
        SemanticsKeys.editableText.setValue(receiver, pipeline.text)
        val selection = config.selection
        SemanticsKeys.textSelectionRange.setValue(receiver, RangeValue(selection))
        // A disabled field gets the disabled marker but still reports its text and selection.
        if (!enabled) {
            receiver.set(SemanticsKeys.disabled, Unit)
        }
        SemanticsKeys.isEditable.setValue(receiver, enabled)
        val state = style
        SemanticsFunctions.onLayoutResultRequest(receiver, TextFieldSemanticsAction(state, 2))
        if (enabled) {
            val setText = TextFieldSemanticsAction(state, receiver)
            receiver.set(SemanticsActionKeys.setText, LabeledAction(null, setText))
            val insertText = InsertTextAction(enabled, state, receiver, config)
            receiver.set(SemanticsActionKeys.insertTextAtCursor, LabeledAction(null, insertText))
        }
        val setSelection = SelectionChangeAction(callbacks, enabled, config, scope, state)
        receiver.set(SemanticsActionKeys.setSelection, LabeledAction(null, setSelection))
        // The IME action from the options is published both as a value and through the
        // performImeAction handler.
        val imeAction = options.imeAction
        val performIme = CapturedAction(state, 17, options)
        receiver.set(SemanticsKeys.imeAction, ImeActionValue(imeAction))
        receiver.set(SemanticsActionKeys.performImeAction, LabeledAction(null, performIme))
        val click = CapturedAction(state, 18, theme)
        receiver.set(SemanticsActionKeys.onClick, LabeledAction(null, click))
        val longClick = SelectionCommand(scope, 5)
        receiver.set(SemanticsActionKeys.onLongClick, LabeledAction(null, longClick))
        // A collapsed selection, such as start 3 and end 3, has nothing to copy, so copy and cut
        // are left out.
        if (!RangeValue.isCollapsed(selection)) {
            val copy = SelectionCommand(scope, 6)
            receiver.set(SemanticsActionKeys.copyText, LabeledAction(null, copy))
            if (enabled) {
                val cut = SelectionCommand(scope, 7)
                receiver.set(SemanticsActionKeys.cutText, LabeledAction(null, cut))
            }
        }
        if (enabled) {
            val paste = SelectionCommand(scope, 4)
            receiver.set(SemanticsActionKeys.pasteText, LabeledAction(null, paste))
        }
    }
}

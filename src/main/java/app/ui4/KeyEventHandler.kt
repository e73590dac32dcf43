/*
 * Acts as a function with two behaviours selected by one. With 0 it handles a hardware key event
 * for a text input held as the receiver and returns whether the event was consumed. Any other
 * value calls havePiece on a TorrentState receiver with the given index. Printable key-downs
 * become committed text, combined with any pending dead-key accent. Other events of type 2 are
 * mapped to editing commands run against a prepared selection. A resulting change in text or
 * selection is reported through onValueChange.
 */
package app.ui4

import android.view.KeyCharacterMap
import android.view.KeyEvent
import editing.CommitText
import editing.EditorValue
import keys.KeyEventUtils
import keys.KeyInput
import runtime.KeyCommandRunner
import selection.PreparedSelection
import text.RangeValue
import torrent.TorrentState
import util.Lists

internal class KeyEventHandler : kotlin.jvm.internal.j_2, Function1<Any?, Any?> {
    private val one: Int

    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        one: Int,
    ) : super(arity, flags, owner, receiver, name, signature) {
        this.one = one
    }

    /**
     * Binds the second behaviour to the given TorrentState, and the super call names havePiece
     * with an Int-to-Boolean signature.
     */
    constructor(torrent: TorrentState, one: Int) :
        super(1, 0, TorrentState::class.java, torrent, "havePiece", "havePiece(I)Z") {
        this.one = one
    }

    override fun invoke(scope: Any?): Any? {
        return when (one) {
            0 -> {
                val event = (scope as KeyInput).nativeKeyEvent
                val input = this.receiver as TextKeyInput
                val selectionState = input.selectionState
                val editable = input.editable
                val action = event.action
                var handled = true
                val commit: CommitText? =
                    if (action == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.unicodeChar)) {
                        val combiner = input.deadKeys
                        val unicodeChar = event.unicodeChar
                        val codePoint: Int? =
                            if ((unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                                // A dead key: remember its accent for the next character
                                combiner.pendingDeadChar = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                                null
                            } else {
                                // The pending accent is cleared by the next printable key whether
                                // or not it combines, so it applies to one character only.
                                val pending = combiner.pendingDeadChar
                                if (pending != null) {
                                    combiner.pendingDeadChar = null
                                    val deadChar = KeyCharacterMap.getDeadChar(pending, unicodeChar)
                                    // 0 means the pair does not combine; use the typed character
                                    if (deadChar == 0) unicodeChar else deadChar
                                } else {
                                    unicodeChar
                                }
                            }
                        if (codePoint != null) {
                            CommitText(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                if (commit != null) {
                    // On a read-only input the character is not consumed, so handled becomes
                    // false. After a commit the cached x value is cleared.
                    if (editable) {
                        input.applyCommands(Lists.of(commit))
                        selectionState.cachedX = null
                    } else {
                        handled = false
                    }
                } else if (KeyEventUtils.type(event) == 2) {
                    val command = input.keyMapping.commandFor(event)
                    if (command != 0) {
                        // Whether the mapped command changes the text rather than only moving the selection
                        val editsText =
                            when (command) {
                                in 1..17, in 26..43 -> false
                                in 18..25, in 44..48 -> true
                                else -> throw NullPointerException()
                            }
                        // Commands that only move the selection run even on a read-only input,
                        // while text-changing ones need it editable, so command 20 on a read-only
                        // input returns false.
                        if (!editsText || editable) {
                            // This holder starts true and is passed to the runner, and its value
                            // afterwards becomes the return value.
                            val result = kotlin.jvm.internal.s_2(0)
                            result.h = true
                            val runner = KeyCommandRunner(command, input, result)
                            val value: EditorValue = input.value
                            val prepared =
                                PreparedSelection(value, input.offsetMapping, input.state.layoutResult(), selectionState)
                            runner.invoke(prepared)
                            // onValueChange fires only when the selection or text actually
                            // differs, so a command that changes nothing reports no change.
                            if (!RangeValue.rangesEqual(prepared.selection, value.selection) ||
                                prepared.text != value.text
                            ) {
                                input.onValueChange.invoke(
                                    EditorValue.copyValue(value, prepared.text, prepared.selection, 4),
                                )
                            }
                            // Runs after every executed command whether or not the value changed,
                            // and a null tracker skips it.
                            input.undoTracker?.forceSnapshot = true
                            handled = result.h
                        } else {
                            handled = false
                        }
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
                handled
            }

            else -> {
                // The scope arrives as a Number and is narrowed to an Int index before havePiece
                // is called.
                val value = (scope as Number).toInt()
                val it = this.receiver as TorrentState
                it.havePiece(value)
            }
        }
    }
}

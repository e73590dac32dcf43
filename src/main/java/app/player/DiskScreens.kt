/*
 * Draws a modal, focus-trapped prompt for the player and routes its buttons and the back key to
 * the callbacks of a PlayerToggle. showDiskPrompt reads the toggle's state and builds one of three
 * dialogs: a confirmation, a main dialog with a choice of actions, or a main dialog with only a
 * way back to details. Each dialog goes through showDialog, which stacks the title, the paragraphs
 * and one button per action drawn by showItem. showDialog keeps a local selected index that
 * follows focus and drives both the highlight and the detail lines under the buttons. A remembered
 * flag in showDiskPrompt outlives the switch between branches and decides where focus lands when
 * the main dialog comes back.
 */
package app.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import app.player.DiskDialog as ComponentHolder
import theme.AppColors
import app.util.FormatUtil

object DiskScreens {
    const val DEFAULT_INDEX = 0
    /**
     * showItem uses this fill for the selected button.
     */
    val HIGHLIGHT_COLOR = Color(0xFFB30710)

    @Composable
    fun showItem(
        item: ActionItem,
        selected: Boolean,
        modifier: Modifier
    ) {
        // The same colour is passed for the normal, focused and pressed states, so a button's look
        // depends only on selected and never on its own focus state; the focused scale of 1f also
        // keeps focused buttons from growing.
        val backgroundColor = if (selected) HIGHLIGHT_COLOR else Color.White.copy(alpha = 0.15f)
        Button(
            onClick = item.onClick,
            modifier = modifier.fillMaxWidth(),
            scale = ButtonDefaults.scale(focusedScale = 1f),
            shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
            colors = ButtonDefaults.colors(
                containerColor = backgroundColor,
                contentColor = Color.White,
                focusedContainerColor = backgroundColor,
                focusedContentColor = Color.White,
                pressedContainerColor = backgroundColor,
                pressedContentColor = Color.White
            )
        ) {
            Text(item.text)
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun showDialog(dialog: ComponentHolder, index: Int) {
        val focusRequester = remember { FocusRequester() }
        // The key-less remember reads index only when the dialog first enters composition, so a
        // later index has no effect unless the caller recomposes this under a new key.
        val selectedIndex = remember { mutableIntStateOf(index) }
        // Put focus on the initially selected action when the dialog appears
        LaunchedEffect(Unit) {
            // The requester is attached only to the button whose position equals index, so index
            // must name an existing action for this request to find a target.
            focusRequester.requestFocus()
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f), RectangleShape),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .width(520.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppColors.panel, RectangleShape)
                    .padding(28.dp)
                    // Keep focus inside the dialog
                    .focusProperties { exit = { FocusRequester.Cancel } }
                    .focusGroup(),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = dialog.title,
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(12.dp))
                for (paragraph in dialog.paragraphs) {
                    Text(
                        text = paragraph,
                        color = AppColors.secondaryText,
                        fontSize = 15.sp
                    )
                }
                Spacer(Modifier.height(20.dp))
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each button reports focus gains into selectedIndex; for example, moving
                    // focus to the second button sets it to 1, so that button turns red and its
                    // lines show in the detail block.
                    dialog.items.forEachIndexed { actionIndex, item ->
                        val onFocus = remember(actionIndex) {
                            { focusState: FocusState ->
                                if (focusState.isFocused) {
                                    selectedIndex.intValue = actionIndex
                                }
                            }
                        }
                        showItem(
                            item = item,
                            selected = selectedIndex.intValue == actionIndex,
                            modifier = Modifier
                                .onFocusChanged(onFocus)
                                .then(
                                    if (actionIndex == index) Modifier.focusRequester(focusRequester) else Modifier
                                )
                        )
                    }
                }
                // Details of the focused action, only when there is a choice
                if (dialog.items.size > 1) {
                    Spacer(Modifier.height(20.dp))
                    // getOrNull yields null for an index outside the list, which produces empty
                    // text, and minLines = 2 still reserves two lines so the panel height stays
                    // steady while focus moves.
                    val lines = dialog.items.getOrNull(selectedIndex.intValue)?.items
                    Text(
                        text = (lines ?: emptyList()).joinToString("\n"),
                        color = AppColors.secondaryText,
                        fontSize = 15.sp,
                        minLines = 2
                    )
                }
            }
        }
    }

    @Composable
    fun showDiskPrompt(target: DiskPrompt) {
        // Every branch below depends on these flags: isConfirmingStop, canContinueWithoutDisk and
        // saveFailed.
        val state = target.state
        var returnedFromConfirm by remember { mutableStateOf(false) }
        // The effect reruns whenever isConfirmingStop changes and records that the confirmation
        // was shown; nothing here sets the flag back to false, so it stays true while this prompt
        // stays composed.
        LaunchedEffect(state.isConfirmingStop) {
            if (state.isConfirmingStop) {
                returnedFromConfirm = true
            }
        }
        if (state.isConfirmingStop) {
            // Only the BackHandler of the branch being composed is active, so back cancels the
            // confirmation here and goes to details from the main dialog.
            BackHandler(onBack = { target.onCancel() })
            // The separate keys make each branch a fresh composition, so showDialog's remembered
            // requester and selected index start over and honour the initial index after every
            // switch.
            key("confirm") {
                val onCancel = target.onCancel
                val onConfirm = target.onConfirm
                val paragraphs = listOf(
                    "«Хранение при просмотре» — «В памяти».",
                    "Почти не пишет на накопитель.",
                    "Выбор сохранится для следующих просмотров.",
                    "Вернуть «На накопителе» можно в настройках."
                )
                // Cancel comes first and gets the initial focus (index 0), so a hasty confirm
                // press lands on the harmless action.
                val actions = listOf(
                    ActionItem(
                        "Отмена",
                        listOf("Вернёт к выбору.", "Настройка не изменится."),
                        onCancel
                    ),
                    ActionItem(
                        "Подтвердить и продолжить",
                        listOf(
                            "Продолжим с ${FormatUtil.formatTime(state.positionMs)}.",
                            "Для следующих просмотров — «В памяти»."
                        ),
                        onConfirm
                    )
                )
                showDialog(
                    ComponentHolder("Больше не использовать диск?", paragraphs, actions),
                    0
                )
            }
        } else {
            BackHandler(onBack = { target.onToDetails() })
            key("main") {
                val onContinue = target.onContinue
                val onStopUsingDisk = target.onStopUsingDisk
                val onToDetails = target.onToDetails
                val position = FormatUtil.formatTime(state.positionMs)
                // The details action has no detail lines; it is shared by both forms of the main
                // dialog.
                val toDetails = ActionItem("К описанию", emptyList(), onToDetails)
                // Without the continue option the dialog has a single action, so showDialog skips
                // the detail block and focus always starts at index 0.
                val dialog = if (!state.canContinueWithoutDisk) {
                    ComponentHolder(
                        "Диск отключён",
                        listOf(
                            "Позиция сохранена — $position.",
                            "Продолжить можно из описания."
                        ),
                        listOf(toDetails)
                    )
                } else {
                    val paragraphs = listOf(
                        "Позиция сохранена — $position.",
                        "Без диска при медленной сети возможны подгрузки."
                    )
                    val continueItem = ActionItem(
                        "Продолжить без диска",
                        listOf(
                            "Продолжим с $position. Только этот просмотр.",
                            "Настройка останется «На накопителе»."
                        ),
                        onContinue
                    )
                    // After a failed save, the stop action's detail lines show the failure instead
                    // of the usual outcome.
                    val stopLines = if (state.saveFailed) {
                        listOf("Не удалось сохранить настройку.")
                    } else {
                        listOf(
                            "После подтверждения продолжим с $position.",
                            "Для следующих просмотров — «В памяти»."
                        )
                    }
                    // The order here matters: index 1 must be the stop-using-disk action, because
                    // the focus choice below picks 1 after a return from the confirmation. For
                    // example, if the user opens the confirmation and cancels, returnedFromConfirm
                    // is true and canContinueWithoutDisk is true, so index 1 is chosen and the
                    // stop action is focused and highlighted.
                    ComponentHolder(
                        "Диск отключён",
                        paragraphs,
                        listOf(
                            continueItem,
                            ActionItem("Продолжить и больше не использовать диск", stopLines, onStopUsingDisk),
                            toDetails
                        )
                    )
                }
                // After returning from the confirmation, focus the "stop using disk" action
                showDialog(dialog, if (returnedFromConfirm && state.canContinueWithoutDisk) 1 else 0)
            }
        }
    }
}

/*
 * The player's prompt after the disk was switched off during playback, as DiskScreens.showDiskPrompt
 * reads it: the state that picks the dialog and the callbacks its buttons and the back key call.
 */
package app.player

class DiskPrompt(
    val state: DiskPromptState,
    val onContinue: () -> Unit,
    val onStopUsingDisk: () -> Unit,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit,
    val onToDetails: () -> Unit,
)

/*
 * positionMs is the saved position the prompt names; isConfirmingStop shows the confirmation;
 * canContinueWithoutDisk offers playback from memory; saveFailed says the setting was not saved.
 */
class DiskPromptState(
    val positionMs: Long,
    val isConfirmingStop: Boolean,
    val canContinueWithoutDisk: Boolean,
    val saveFailed: Boolean,
)

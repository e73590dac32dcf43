/*
 * The app update's dialogs (moved here from UiUtils, whose other parts are not in the build):
 * showUpdateState opens the dialog UpdateInstaller's ConnectionState asks for as a Dialog window,
 * each framed by showColumnContent around app.ui.compose's compiled bodies (UpdateAvailableContent,
 * UpdatePermissionContent, UpdateDialogContent, DownloadingDialogContent, UpdateErrorContent,
 * VerifyingTitleContent); their buttons are showDetailsText (the leading action) and
 * showTextWithAction. The About page (app.about.AboutUpdateScreen) draws them.
 */
package app.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.cache.settings.dialogButtonColors
import app.filegrid.composableAs
import app.install.AvailableStatus
import app.install.BrakeAction
import app.install.ConnectionState
import app.install.DownloadingStatus
import app.install.ErrorStatus
import app.install.InstallingStatus
import app.install.PermissionRequired
import app.install.PreparingStatus
import app.install.UpdateIdle
import app.ui.compose.ComposableSingletons
import app.ui.compose.DownloadingDialogContent
import app.ui.compose.UpdateAvailableContent
import app.ui.compose.UpdateDialogContent
import app.ui.compose.UpdateErrorContent
import app.ui.compose.UpdatePermissionContent
import org.tordelor.tv.R
import theme.AppColors

object UpdateDialogs {

    /** [content], a compiled dialog body in its framed mode, in a Dialog window. */
    @Composable
    private fun dialog(onDismissRequest: () -> Unit, content: Any, properties: DialogProperties = DialogProperties()) {
        Dialog(onDismissRequest, properties) { composableAs<@Composable () -> Unit>(content)() }
    }

    @Composable
    fun showProgressItem(state: DownloadingStatus, onCancel: () -> Unit) {
        // Created once per composition and kept across recompositions, so focus requests always
        // target the same object.
        val focusRequester = remember {
            FocusRequester()
        }
        // percent is scaled to 0..1 and clamped, so 150 becomes 1.0 and a negative value becomes
        // 0.0.
        val progress = (state.percent / 100.0f).coerceIn(0.0f, 1.0f)
        val downloaded = state.downloadedBytes
        val total = state.totalBytes
        // Byte counts are rounded to the nearest mebibyte by adding half of 1,048,576 before
        // dividing. Negative counts are treated as zero and the total is kept at 1 or more;
        // 3,000,000 bytes gives 3,524,288 / 1,048,576 = 3.
        val totalMb = ((if (total < 0L) 0L else total) + 524288L) / 1048576L
        val mb = if (totalMb < 1L) 1L else totalMb
        // The downloaded figure is clamped to 0..mb, so it never shows more than the total even
        // when the byte counters disagree.
        val downloadedMb = (((if (downloaded < 0L) 0L else downloaded) + 524288L) / 1048576L).coerceIn(0L, mb)

        dialog(onCancel,
            DownloadingDialogContent(
                state,
                downloadedMb,
                mb,
                progress,
                onCancel,
                focusRequester,
                1
            )
        )
    }

    @Composable
    fun showContentList(onDismiss: () -> Unit) {
        val focusRequester = remember {
            FocusRequester()
        }

        dialog(onDismiss,
            UpdateDialogContent(onDismiss, focusRequester, 1)
        )
    }

    @Composable
    fun showDismissButton(
        onOpenSettings: () -> Unit,
        onDismiss: () -> Unit
    ) {
        val focusRequester = remember {
            FocusRequester()
        }

        // onDismiss goes both to the dialog and to the content, so both paths share one handler.
        dialog(onDismiss,
            UpdatePermissionContent(onDismiss, onOpenSettings, focusRequester, 1)
        )
    }

    @Composable
    fun showDetailsText(
        text: String,
        onClick: () -> Unit,
        modifier: Modifier
    ) {
        // The same 10-unit corner shape serves as the surface shape and as the focused border's
        // shape, so the outline follows the corners.
        val cornerShape = RoundedCornerShape(10.dp)
        val shape = ClickableSurfaceDefaults.shape(cornerShape)
        val contentColor = Color.White
        val border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, contentColor), shape = cornerShape)
        )

        val containerColor = AppColors.accent
        // One container and content pair fills all six slots of ClickableSurfaceDefaults.colors,
        // so the colors stay the same when focused or pressed; only the 2-width focused border
        // marks focus.
        val colors = ClickableSurfaceDefaults.colors(
            containerColor,
            contentColor,
            containerColor,
            contentColor,
            containerColor,
            contentColor
        )

        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = colors,
            border = border
        ) {
            Text(text, Modifier.padding(horizontal = 22.dp, vertical = 12.dp), fontSize = 16.sp)
        }
    }

    @Composable
    fun showLoadingIndicator(onCancel: () -> Unit) {
        val focusRequester = remember {
            FocusRequester()
        }
        dialog(onCancel,
            UpdateDialogContent(onCancel, focusRequester, 3)
        )
    }

    @Composable
    fun showTextWithAction(
        text: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // Uses the same shape and focused border as showDetailsText but takes its colors from
        // dialogButtonColors().
        val cornerShape = RoundedCornerShape(10.dp)
        val shape = ButtonDefaults.shape(cornerShape)
        val border = ButtonDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color.White), shape = cornerShape)
        )

        Button(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = dialogButtonColors(),
            border = border
        ) {
            Text(text, fontSize = 16.sp)
        }
    }

    @Composable
    fun showUpdateState(
        state: ConnectionState,
        onConfirmUpdate: () -> Unit,
        onDismissAvailable: () -> Unit,
        onOpenSettings: () -> Unit,
        onCancelDownload: () -> Unit,
        onRetry: () -> Unit,
        onDismiss: () -> Unit
    ) {
        // UpdateIdle draws nothing, and each other known state type maps to its builder with only
        // the callbacks that builder needs.
        when (state) {
            UpdateIdle -> {}
            is AvailableStatus -> {
                showUpdateAvailable(
                    state,
                    onConfirmUpdate,
                    onDismissAvailable,
                )
            }
            is PermissionRequired -> showDismissButton(
                onOpenSettings,
                onDismiss
            )
            PreparingStatus -> showLoadingIndicator(onCancelDownload)
            is DownloadingStatus -> showProgressItem(
                state,
                onCancelDownload
            )
            InstallingStatus -> showPreview()
            is ErrorStatus -> showUpdateError(state, onRetry, onDismiss)
        }
    }

    @Composable
    fun showUpdateAvailable(state: AvailableStatus, onConfirmUpdate: () -> Unit, onDismiss: () -> Unit) {
        val focusRequester = remember {
            FocusRequester()
        }

        val release = state.manifest

        // Recomputed only when release changes: the release notes, trimmed, without blank
        // lines, at most five.
        val notes = remember(release) {
            release.changelog.map { it.trim() }.filter { it.isNotEmpty() }.take(5)
        }

        // Rounded to the nearest mebibyte as in showProgressItem and never below 1, so a
        // 200,000-byte release gives (200,000 + 524,288) / 1,048,576 = 0, which is raised to 1.
        val sizeMb = remember(release.sizeBytes) {
            val sizeBytes = release.sizeBytes
            val mb = ((if (sizeBytes < 0L) 0L else sizeBytes) + 524288L) / 1048576L
            if (mb < 1L) 1L else mb
        }

        dialog(onDismiss,
            UpdateAvailableContent(
                state,
                sizeMb,
                notes,
                onDismiss,
                onConfirmUpdate,
                focusRequester,
                1
            )
        )
    }

    @Composable
    fun showColumnContent(content: @Composable () -> Unit) {
        val shape = RoundedCornerShape(16.dp)
        val background = Modifier.width(540.dp).clip(shape).background(
            AppColors.dialogBackground,
            RectangleShape
        )
        val stroke = BorderStroke(1.dp, AppColors.OUTLINE)
        val options = background.border(stroke.width, stroke.brush, shape).padding(28.dp)

        Column(
            modifier = options,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }

    @Composable
    fun showUpdateError(state: ErrorStatus, onRetry: () -> Unit, onDismiss: () -> Unit) {
        val focusRequester = remember {
            FocusRequester()
        }
        val installTitle = R.string.update_error_install_title
        // The kind picks the title and body. CORRUPTED_FILE and INSTALL_FAILED share the install
        // title and differ only in body.
        val titleAndBody: Pair<Int, Int> = when (state.kind) {
            BrakeAction.NETWORK_OR_DOWNLOAD -> Pair(R.string.update_error_download_title, R.string.update_error_download_body)
            BrakeAction.CORRUPTED_FILE -> Pair(installTitle, R.string.update_error_corrupted_body)
            BrakeAction.INSUFFICIENT_STORAGE -> Pair(R.string.update_error_storage_title, R.string.update_error_storage_body)
            BrakeAction.INSTALL_FAILED -> Pair(installTitle, R.string.update_error_install_generic_body)
        }

        val title = titleAndBody.first
        val body = titleAndBody.second
        // Retry is offered only when there is a next step and the kind is not
        // INSUFFICIENT_STORAGE, so a storage error never offers retry even when it has one.
        val canRetry = state.retryAction != null && state.kind != BrakeAction.INSUFFICIENT_STORAGE

        dialog(onDismiss,
            UpdateErrorContent(
                title,
                body,
                onDismiss,
                canRetry,
                focusRequester,
                onRetry,
                1
            )
        )
    }

    @Composable
    fun showPreview() {
        // A remembered no-op keeps one instance across recompositions, so a dismiss request has no
        // effect on this dialog.
        val onDismissRequest: () -> Unit = remember {
            {}
        }

        dialog(onDismissRequest, ComposableSingletons.previewLambda, DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false))
    }
}

/*
 * The About page (route tv_settings/about): the installed version, what TvUpdateViewModel's
 * UpdateInstaller knows about updates (its first check runs when it is built; beginInstall here
 * resumes an install that waited for the permission, or checks once more), and the update dialog
 * of the moment: download the available version or put it off, follow the download, ask for the
 * "install unknown apps" permission, or show why the update stopped with a retry. Unless a version
 * is on offer or a check runs, a button runs the route's update command (UpdateCheckTask: a check
 * at once). A row opens the licences list.
 */
package app.about

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import app.image.UpdateCheckTask
import app.install.AvailabilityUnknown
import app.install.Available
import app.install.AvailableStatus
import app.install.CheckingForUpdates
import app.install.ContinueStatus
import app.install.BrakeAction
import app.install.DownloadingStatus
import app.install.ErrorStatus
import app.install.InstallManifest
import app.install.InstallingStatus
import app.install.KnownNewerVersion
import app.install.PermissionRequired
import app.install.PreparingStatus
import app.install.TvUpdateUiState
import app.install.TvUpdateViewModel
import app.install.UpToDate
import org.tordelor.tv.R

@Composable
fun AboutUpdateScreen(
    viewModel: TvUpdateViewModel,
    onOpenLicenses: () -> Unit,
    onBack: () -> Unit,
    onCheckForUpdates: () -> Unit = { UpdateCheckTask(viewModel).invoke() },
) {
    val context = LocalContext.current
    val controller = viewModel.controller
    val state by controller.stateScope.collectAsState()
    val version = remember(context) { context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "" }
    BackHandler(onBack = onBack)
    LaunchedEffect(controller) { controller.beginInstall(context) }
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 48.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.about_title), fontSize = 24.sp)
        Text(stringResource(R.string.about_version, version))
        when (val about = state.aboutStatus) {
            AvailabilityUnknown, CheckingForUpdates -> Text(stringResource(R.string.about_updates_checking))
            ContinueStatus -> Text(stringResource(R.string.about_update_check_failed))
            UpToDate -> Text(stringResource(R.string.about_up_to_date))
            KnownNewerVersion -> Text(stringResource(R.string.about_newer_known))
            is Available -> {
                Text(stringResource(R.string.about_update_available, about.manifest.version))
                if (state.dialog == app.install.UpdateIdle) {
                    Button(onClick = { controller.installUpdate(context, about.manifest) }) {
                        Text(stringResource(R.string.update_action_update))
                    }
                }
            }
        }
        if (state.aboutStatus !is Available && state.aboutStatus != CheckingForUpdates) {
            Button(onClick = onCheckForUpdates) { Text(stringResource(R.string.about_check_updates)) }
        }
        UpdateDialog(state, viewModel)
        Button(onClick = onOpenLicenses) { Text(stringResource(R.string.about_licenses)) }
    }
}

/** The update dialog's part of the page; nothing while it is idle. */
@Composable
private fun UpdateDialog(state: TvUpdateUiState, viewModel: TvUpdateViewModel) {
    val context = LocalContext.current
    val controller = viewModel.controller
    when (val dialog = state.dialog) {
        is AvailableStatus -> {
            Text(stringResource(R.string.update_available_title), fontSize = 20.sp)
            Text(stringResource(R.string.update_available_version_size, dialog.manifest.version, dialog.manifest.sizeBytes))
            Button(onClick = { controller.restartDownload() }) { Text(stringResource(R.string.update_action_update)) }
            Button(onClick = { controller.dismissUpdate() }) { Text(stringResource(R.string.update_action_later)) }
        }
        PreparingStatus -> Text(stringResource(R.string.update_preparing_title))
        is DownloadingStatus -> {
            Text(stringResource(R.string.update_downloading_title), fontSize = 20.sp)
            val percent = if (dialog.totalBytes > 0) (dialog.downloadedBytes * 100 / dialog.totalBytes).toInt() else 0
            Text(stringResource(R.string.update_downloading_progress, percent, dialog.downloadedBytes, dialog.totalBytes))
            Button(onClick = { controller.reset() }) { Text(stringResource(R.string.update_action_cancel)) }
        }
        InstallingStatus -> Text(stringResource(R.string.update_installing_title))
        is PermissionRequired -> {
            Text(stringResource(R.string.update_permission_title), fontSize = 20.sp)
            Text(stringResource(R.string.update_permission_body))
            Button(onClick = {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }) { Text(stringResource(R.string.update_action_open_settings)) }
            // Back from the settings screen: the same manifest again, now with the permission.
            Button(onClick = { controller.installUpdate(context, dialog.manifest) }) { Text(stringResource(R.string.update_action_update)) }
        }
        is ErrorStatus -> {
            val (title, body) = when (dialog.kind) {
                BrakeAction.NETWORK_OR_DOWNLOAD -> R.string.update_error_download_title to R.string.update_error_download_body
                BrakeAction.CORRUPTED_FILE -> R.string.update_error_install_title to R.string.update_error_corrupted_body
                BrakeAction.INSUFFICIENT_STORAGE -> R.string.update_error_storage_title to R.string.update_error_storage_body
                BrakeAction.INSTALL_FAILED -> R.string.update_error_install_title to R.string.update_error_install_generic_body
            }
            Text(stringResource(title), fontSize = 20.sp)
            Text(stringResource(body))
            val retry = dialog.retryAction
            if (retry is InstallManifest) {
                Button(onClick = { controller.installUpdate(context, retry.manifest) }) { Text(stringResource(R.string.update_action_retry)) }
            }
        }
        else -> Unit
    }
}

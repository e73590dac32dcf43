/*
 * The About page (route tv_settings/about): the installed version, what TvUpdateViewModel's
 * UpdateInstaller knows about updates (its first check runs when it is built; beginInstall here
 * resumes an install that waited for the permission, or offers a newly found release on its own
 * and checks once more), and the update dialog
 * of the moment (UpdateDialogs, over the first commit's compiled dialog bodies): download the
 * available version or put it off, follow the download, ask for the "install unknown apps"
 * permission, or show why the update stopped with a retry. Unless a version is on offer or a check
 * runs, a button runs the route's update command (UpdateCheckTask: a check at once). A row opens
 * the licences list.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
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
import app.install.TvUpdateUiState
import app.install.TvUpdateViewModel
import app.install.UpToDate
import app.ui2.UpdateDialogs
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

/**
 * The update dialog of the moment, drawn by UpdateDialogs: the offer (Update downloads it, Later
 * puts it off), the check before a resumed download and the download (Cancel), the permission to
 * install unknown apps (Open settings; back on the page with the permission, the install goes on;
 * where no settings screen opens, the dialog with the manual path), installing, errors (Retry from
 * the step the error names, Close).
 */
@Composable
private fun UpdateDialog(state: TvUpdateUiState, viewModel: TvUpdateViewModel) {
    val context = LocalContext.current
    val controller = viewModel.controller
    var manualPath by remember { mutableStateOf(false) }
    val dialog = state.dialog
    LifecycleResumeEffect(dialog) {
        if (dialog is PermissionRequired && context.packageManager.canRequestPackageInstalls()) {
            controller.installUpdate(context, dialog.manifest)
        }
        onPauseOrDispose {}
    }
    UpdateDialogs.showUpdateState(
        dialog,
        onConfirmUpdate = { controller.restartDownload() },
        onDismissAvailable = { controller.dismissUpdate() },
        onOpenSettings = {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            if (runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isFailure) manualPath = true
        },
        onCancelDownload = { controller.reset() },
        onRetry = { controller.retry(context) },
        onDismiss = { controller.closeDialog() },
    )
    if (manualPath) UpdateDialogs.showContentList { manualPath = false }
}

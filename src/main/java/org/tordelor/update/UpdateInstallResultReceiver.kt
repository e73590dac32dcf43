/*
 * Receives the package installer's result for the update session that SessionInstaller committed
 * (its PendingIntent names this receiver) and hands status, message and any confirmation intent to
 * the app's UpdateInstallCoordinator, found through the Hilt singleton component.
 */
package org.tordelor.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import updater.UpdateInstallCoordinator

class UpdateInstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        if (sessionId < 0) return
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        val confirmIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(Intent.EXTRA_INTENT)
        }
        coordinator(context)?.onInstallStatus(sessionId, status, message, confirmIntent)
    }

    /** What the singleton component gives this receiver. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface CoordinatorEntryPoint {
        fun updateInstallCoordinator(): UpdateInstallCoordinator
    }

    /** The entry point SingletonComponentBase implements. */
    interface ReceiverEntryPoint : CoordinatorEntryPoint

    companion object {
        fun coordinator(context: Context): UpdateInstallCoordinator? = try {
            EntryPointAccessors.fromApplication(context.applicationContext, CoordinatorEntryPoint::class.java)
                .updateInstallCoordinator()
        } catch (error: IllegalStateException) {
            Log.e("UpdateInstallReceiver", "Unable to resolve UpdateInstallCoordinator", error)
            null
        }
    }
}

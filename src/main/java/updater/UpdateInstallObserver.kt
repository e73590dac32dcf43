/*
 * Shows the package installer's confirmation for a pending update while the activity is started:
 * each confirmation the coordinator offers is launched with the activity's startActivity, and one
 * that can't be launched ends the session. TvMainActivity calls this from onCreate.
 */
package updater

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

fun observeUpdateInstalls(
    activity: ComponentActivity,
    coordinator: () -> UpdateInstallCoordinator,
    startActivity: (Intent) -> Unit,
) {
    activity.lifecycleScope.launch {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val installs = coordinator()
            installs.confirmations.filterNotNull().collect { pending ->
                try {
                    startActivity(pending.confirmIntent)
                    installs.confirmationShown(pending.sessionId)
                } catch (e: ActivityNotFoundException) {
                    installs.confirmationFailed(pending.sessionId, e)
                } catch (e: SecurityException) {
                    installs.confirmationFailed(pending.sessionId, e)
                }
            }
        }
    }
}

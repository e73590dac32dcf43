/*
 * Pairs an installer session id with the intent kept for confirming that session.
 */
package app.update

import android.content.Intent

data class PendingInstallConfirmation(
    val sessionId: Int,
    val confirmIntent: Intent
)

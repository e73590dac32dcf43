/*
 * Adapts PendingIntent.getBroadcast to a plain function type, so callers build broadcast intents
 * through a function value that can be swapped.
 */
package app.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object PendingIntentFactory : (Context, Int, Intent, Int) -> PendingIntent {
    override fun invoke(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags)
    }
}

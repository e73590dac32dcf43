/*
 * Supplies the identifier and readable name this device reports about itself, stored in the
 * preferences passed in.
 */
package app.continuation

import android.content.SharedPreferences
import android.os.Build
import java.util.UUID

/**
 * Keeps a persistent device id in the encrypted preferences, generated as a random UUID on first use.
 */
class DeviceIdStore(private val encryptedPrefs: SharedPreferences) {

    fun getOrCreateDeviceId(): String {
        // A stored id is returned as is; a new one is created and saved only when none exists, and
        // apply() writes it in the background.
        return encryptedPrefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also { newId ->
            encryptedPrefs.edit().putString(KEY_DEVICE_ID, newId).apply()
        }
    }

    /**
     * trim() drops the separating space when either build field is empty.
     */
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    companion object {
        private const val KEY_DEVICE_ID = "device_id"
    }
}

/*
 * The settings screen's clear-cache job: SettingsViewModel fills in the scope it runs in, the
 * action that empties the torrent cache and the status flow the cache window shows. run starts the
 * action unless one is already running; the status goes Clearing, then Cleared or Failed.
 */
package app.cache

import app.content.ClearCacheStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PieceBitmaps {
    lateinit var scope: CoroutineScope
    lateinit var action: suspend () -> Unit
    lateinit var status: MutableStateFlow<Any?>
    lateinit var statusFlow: StateFlow<Any?>

    fun run() {
        if (status.value == ClearCacheStatus.Clearing) return
        status.value = ClearCacheStatus.Clearing
        scope.launch {
            status.value = try {
                action()
                ClearCacheStatus.Cleared
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ClearCacheStatus.Failed
            }
        }
    }
}

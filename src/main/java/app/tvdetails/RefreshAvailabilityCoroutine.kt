/*
 * Gates a one-time availability refresh behind two ContextStore flags. When the slot already holds
 * a query, it waits for a slot sync before trying the arm runner and then the start runner.
 */
package app.tvdetails

import app.background.task.Updater
import app.lambdas.ActionRunner
import app.player.KeyedRetryLoader
import app.data.watch.SelectionRange
import app.init.SwitchLambda
import app.background.task.ContextStore
import kotlin.coroutines.coroutineContext

/**
 * Runs only while [enabled] and [refreshDone] is unset. Records in [autoRefreshDone]
 * whether [slot] already holds a query, then checks readiness: a ready slot sets
 * [refreshDone]. Otherwise, when a query was present, [slotRefresh] is synced and one
 * action is awaited before [refreshDone] is derived from [arm] and [start].
 */
internal class RefreshAvailabilityCoroutine(
    private val enabled: Boolean,
    private val slot: KeyedRetryLoader,
    private val slotRefresh: ViewSyncer,
    private val arm: ActionRunner,
    private val start: ActionRunner,
    private val refreshDone: ContextStore,
    private val autoRefreshDone: ContextStore
) {

    suspend fun run() {
        // refreshDone.value is cast with as Boolean, so a null or non-Boolean value throws here
        // rather than counting as false.
        if (!enabled || (refreshDone.value as Boolean)) return
        val hasCache = slot.query.value != null
        autoRefreshDone.value = hasCache
        // autoRefreshDone has already been written at this point, so a ready slot still records
        // whether a query existed.
        if (slot.checkReady() as Boolean) {
            refreshDone.value = true
            return
        }
        if (!hasCache) {
            // The || short-circuits: start is tried only when tryRun on arm returns false.
            refreshDone.value = SelectionRange.tryRun(arm) || SelectionRange.tryRun(start)
            return
        }
        slotRefresh.sync(0)
        // The wait uses the Updater bound to the current coroutine context, so run suspends here
        // until that action arrives.
        Updater.get(coroutineContext).awaitAction(SwitchLambda(13))
        refreshDone.value = SelectionRange.tryRun(arm) || SelectionRange.tryRun(start)
    }

}

/*
 * A preferences flow read through one SwitchingCollector mapping: kind 0 turns each Preferences
 * into a SettingsEntry. PendingInstallRepository.budget is this flow over the DataStore's data.
 */
package app.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsDataFlow(
    private val kind: Int,
    private val upstream: Flow<*>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(SwitchingCollector(collector, kind))
    }
}

/*
 * The torrent cache budget the user chose: no limit, a byte count, or the app's default. Stored
 * under PreferenceKeys.cacheBudgetBytes (-1 for Unlimited, absent for Default); SwitchingCollector
 * reads it back into a SettingsEntry.
 */
package app.anime

sealed interface CacheBudget {
    data object Unlimited : CacheBudget
    data class Bytes(val bytes: Long) : CacheBudget
    data object Default : CacheBudget
}

/*
 * Adapts values from several upstream flows into the shape each consumer needs, using one
 * collector class whose integer index fixes the transformation applied to every value. Index 0
 * turns a DataStore Preferences snapshot into a CeilingLift settings record, normalizing stored
 * numbers, enum names and update-state fields. Most other branches pull one field out of such a
 * record, a profile, a status or a map, substituting defaults for nulls. Each value is cast to the
 * type its branch expects, so the index must match the upstream element type or a
 * ClassCastException is thrown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings

import androidx.datastore.preferences.core.Preferences
import app.anime.CacheBudget
import app.anime.PlaybackPriority
import app.anime.UserProfile
import app.cache2.CacheBudgetOptions
import app.content2.toMediaItem
import app.data.WatchProgressEntity
import app.torrent2.TorrentStatus
import app.tvdetails.EpisodeProgress
import java.time.DateTimeException
import java.time.Instant
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.UnInitialized
import androidx.datastore.core.ReadException
import app.settings.SettingsEntry as CeilingLift

/**
 * Maps each upstream value to the value emitted downstream; [index] selects the mapping.
 */
class SwitchingCollector(
    val downstream: FlowCollector<Any?>,
    val index: Int
) : FlowCollector<Any?> {

    /**
     * Called once per upstream value, and each call emits at most one value downstream. Because
     * index is a val, every value passing through one collector takes the same branch.
     */
    override suspend fun emit(value: Any?) {
        // Indices 0 to 14 have their own branches. Every other value, negatives included, falls to
        // the else branch, which converts a WatchProgressEntity to a media item and passes a null
        // entity through as null.
        when (index) {
            0 -> {
                val preferences = value as Preferences
                // An absent key yields true here, while the cellular key below yields false.
                val autoplayNextEnabled = preferences[PreferenceKeys.autoplayNextEnabled] ?: true
                val allowCellularDownloads = preferences[PreferenceKeys.allowCellularDownloads] ?: false
                // An absent key gives CacheBudget.Default. Example: a stored 1_000_000 becomes
                // Bytes(4_294_967_296), and a stored 10_000_000_000 is kept unchanged.
                val cacheBudget =
                    preferences[PreferenceKeys.cacheBudgetBytes]?.let { stored ->
                        when {
                            // The -1 sentinel must be tested before the other cases, because
                            // otherwise it would land in the else branch and become a fixed byte
                            // budget.
                            stored == -1L -> CacheBudget.Unlimited
                            // Positive values are raised to at least 4 GiB;
                            // zero and other negative values use 8 GiB.
                            stored > 0L -> CacheBudget.Bytes(maxOf(stored, 4_294_967_296L))
                            else -> CacheBudget.Bytes(8_589_934_592L)
                        }
                    } ?: CacheBudget.Default
                // No default is applied here, so an absent key stays null in the record. Branch 4
                // maps that null to false.
                val backgroundDownloadEnabled =
                    preferences[PreferenceKeys.backgroundDownloadEnabled]

                // An absent key stays null, as with the next flag.
                val pagePreparationEnabled =
                    preferences[PreferenceKeys.pagePreparationEnabled]
                val nextEpisodePreparationEnabled =
                    preferences[PreferenceKeys.nextEpisodePreparationEnabled]
                // Enum values are stored by name. An absent key, or a name that matches no current
                // entry, becomes null instead of throwing as valueOf would.
                val torrentStorageMode =
                    preferences[PreferenceKeys.torrentStorageMode]
                        ?.let { stored ->
                            TorrentStorageMode.entries.firstOrNull {
                                it.name == stored
                            }
                        }
                // The same name lookup is used here. A null result is replaced by
                // PlaybackPriority.Speed in branch 10.
                val playbackPriority =
                    preferences[PreferenceKeys.playbackPriority]
                        ?.let { stored ->
                            PlaybackPriority.entries.firstOrNull {
                                it.name == stored
                            }
                        }
                // A null result is replaced by SlowLoadPatience.Min5 in branch 11.
                val slowLoadPatience =
                    preferences[PreferenceKeys.slowLoadPatience]?.let { stored ->
                        SlowLoadPatience.entries.firstOrNull {
                            it.name == stored
                        }
                    }
                // No default is substituted anywhere in this collector, so null reaches the record
                // unchanged.
                val mobileNetworkMode =
                    preferences[PreferenceKeys.mobileNetworkMode]?.let { stored ->
                        MobileNetworkMode.entries.firstOrNull {
                            it.name == stored
                        }
                    }

                // Missing or malformed stored update state is read as null or empty.
                val lastUpdateCheckAtMs = (preferences[PreferenceKeys.lastUpdateCheckAtMs]
                    ?.takeIf { it > 0L })
                // takeIf keeps only positive codes, so 0 or a negative value reads the same as an
                // absent key.
                val lastUpdateTargetVersionCode =
                    preferences[PreferenceKeys.lastUpdateTargetVersionCode]
                        ?.takeIf {
                            it > 0
                        }
                // Only strings ending in 'Z' reach the parser. Any other text becomes null without
                // parsing, and so does a Z-terminated string that Instant.parse rejects.
                val lastAcceptedPublishedAt =
                    preferences[PreferenceKeys.lastAcceptedPublishedAt]?.let {
                        raw ->
                        UpdateStateFormat.instance()
                        if (!raw.endsWith('Z')) {
                            null
                        } else {
                            try {
                                // On malformed text, Instant.parse throws DateTimeParseException,
                                // a subclass of DateTimeException, so the catch below covers it.
                                Instant.parse(raw)
                            } catch (_: DateTimeException) {
                                null
                            }
                        }
                    }
                // This applies the same positivity filter as the other version codes.
                val dismissedUpdateVersionCode =
                    preferences[PreferenceKeys.dismissedUpdateVersionCode]
                        ?.takeIf {
                            it > 0
                        }
                // The value must be a JSON array made up only of strings. Example: ["a","b"]
                // yields listOf("a","b"), while ["a",1], an object or invalid JSON yields an empty
                // list, so one bad element discards the whole list.
                val backupManifestUrls =
                    preferences[PreferenceKeys.backupManifestUrls]?.let {
                        raw ->
                            UpdateStateFormat.instance()
                            // Malformed JSON throws kotlinx SerializationException, which extends
                            // IllegalArgumentException and is caught here. The as? cast turns a
                            // valid non-array element into null.
                            val strings = try { Json.parseToJsonElement(raw) as? JsonArray } catch (_: IllegalArgumentException) { null }
                            if (strings.isNullOrEmpty() || !strings.all {
                                    it is JsonPrimitive && it.isString
                                }) {
                                emptyList()
                            } else {
                                // content returns the unquoted text, and the cast cannot fail
                                // because the all check above passed.
                                strings.map { (it as JsonPrimitive).content }
                            }
                    } ?: emptyList()
                // Zero and negative values read as null, as they do for the timestamp below.
                val pendingInstallPermissionVersionCode =
                    preferences[PreferenceKeys.pendingInstallPermissionVersionCode]
                        ?.takeIf {
                            it > 0
                        }
                val pendingInstallPermissionAtMs =
                    preferences[PreferenceKeys.pendingInstallPermissionAtMs]
                        ?.takeIf {
                            it > 0L
                        }
                downstream.emit(
                    CeilingLift(
                        autoplayNextEnabled = autoplayNextEnabled,
                        allowCellularDownloads = allowCellularDownloads,
                        cacheBudget = cacheBudget,
                        backgroundDownloadEnabled = backgroundDownloadEnabled,
                        pagePreparationEnabled = pagePreparationEnabled,
                        nextEpisodePreparationEnabled =
                            nextEpisodePreparationEnabled,
                        torrentStorageMode = torrentStorageMode,
                        playbackPriority = playbackPriority,
                        slowLoadPatience = slowLoadPatience,
                        mobileNetworkMode = mobileNetworkMode,
                        lastUpdateCheckAtMs = lastUpdateCheckAtMs,
                        lastUpdateTargetVersionCode =
                            lastUpdateTargetVersionCode,
                        lastAcceptedPublishedAt = lastAcceptedPublishedAt,
                        dismissedUpdateVersionCode =
                            dismissedUpdateVersionCode,
                        backupManifestUrls = backupManifestUrls,
                        pendingInstallPermissionVersionCode =
                            pendingInstallPermissionVersionCode,
                        pendingInstallPermissionAtMs =
                            pendingInstallPermissionAtMs
                    )
                )
            }

            // The record branches assume the upstream emits CeilingLift values, such as those
            // produced by branch 0.
            1 -> downstream.emit((value as CeilingLift).allowCellularDownloads)
            2 -> downstream.emit((value as CeilingLift).cacheBudget)
            3 -> downstream.emit((value as CacheBudgetOptions).currentBytes)
            // A missing background-download setting is exposed as false.
            4 -> downstream.emit((value as CeilingLift).backgroundDownloadEnabled ?: false)
            // Nulls are dropped instead of forwarded, so downstream can receive fewer items than
            // upstream.
            5 -> {
                if (value != null) {
                    downstream.emit(value)
                }
            }
            // A null profile yields false. Branch 13 applies the same mapping.
            6 -> downstream.emit((value as UserProfile?)?.subtitlesEnabled ?: false)
            // Keys are kept and each value is replaced by its percent. A value that is not an
            // EpisodeProgress throws ClassCastException.
            7 -> downstream.emit((value as Map<*, *>).mapValues { (it.value as EpisodeProgress).percent })
            8 -> {
                // A read failure is rethrown into the collecting coroutine and a Data state
                // forwards its value. UnInitialized and Final end the flow with an
                // IllegalStateException.
                when (val state = value as androidx.datastore.core.State<*>) {
                    is ReadException<*> -> throw state.readException
                    is Data<*> -> downstream.emit(state.value)
                    is UnInitialized, is Final<*> -> throw IllegalStateException(
                        "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                    )
                }
            }
            9 -> downstream.emit((value as TorrentStatus).deadReason)
            10 -> {
                downstream.emit(
                    (value as CeilingLift).playbackPriority
                        ?: PlaybackPriority.Speed
                )
            }
            11 -> {
                downstream.emit(
                    (value as CeilingLift).slowLoadPatience
                        ?: SlowLoadPatience.Min5
                )
            }
            12 -> downstream.emit((value as CeilingLift).autoplayNextEnabled)
            13 -> downstream.emit((value as UserProfile?)?.subtitlesEnabled ?: false)
            // Emits true for any non-null string and false for null.
            14 -> downstream.emit((value as String?) != null)
            else -> downstream.emit((value as WatchProgressEntity?)?.toMediaItem())
        }
    }
}

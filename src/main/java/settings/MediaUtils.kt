/*
 * Standalone helpers: display formatting of sizes and durations, JSON field extraction for mapping
 * torrent sources, a diff between watch progress and existing Watch Next rows, and selection of
 * finished torrent pieces outside a playback window. No state is shared between the functions, so
 * they can be called in any order. The piece selectors and the sync diff are pure and depend only
 * on their arguments. The JSON readers return raw text and leave numeric parsing to the mapping
 * functions at the end.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package settings

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.compose.foundation.relocation.BringIntoViewParent
import androidx.compose.foundation.relocation.defaultBringIntoViewParent
import androidx.compose.foundation.relocation.findBringIntoViewParent
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.requireLayoutCoordinates
import androidx.lifecycle.ViewModel
import app.anime.ParsedVideoInfo
import app.anime.TorrentCandidate
import app.anime.TorrentMetadataDescriptor
import app.anime.WatchProgress
import app.cache2.TorrentCacheRecord
import app.data.TorrentCacheEntity
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.NullRequestDataException
import format.formatGb
import kotlin.math.abs
import kotlin.math.max
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import org.tordelor.network.model.TorrentSourceResponse
import app.cache3.HeadTailPlan
import app.cache3.PieceRange
import app.cache3.Selection
import watchnext.WatchNextDelta
import app.watchnext.WatchNextEntry
import watchnext.WatchNextEntryKind
import app.watchnext.WatchNextRow

const val DEFAULT_INDEX = 0

/**
 * Wraps the error in a result. The image comes from the first factory that returns one; for [NullRequestDataException]
 * errors two more factories are tried before the usual ones.
 */
fun resolveFailure(request: ImageRequest, error: Throwable): ErrorResult {
    val image = when (error) {
        is NullRequestDataException -> {
            val primary = request.fallbackFactory
            val defaults = request.defaults
            primary(request)
                ?: defaults.fallbackFactory(request)
                ?: request.errorFactory(request)
                ?: defaults.errorFactory(request)
        }
        else -> {
            request.errorFactory(request)
                ?: request.defaults.errorFactory(request)
        }
    }
    return ErrorResult(image, request, error)
}

/**
 * Logs a message for a task in a queue.
 */
fun logFine(task: Task, queue: TaskQueue, message: String) {
    // The message is left-justified and padded to 22 characters, so the task text starts in the
    // same column on every log line.
    TaskRunner.logger.fine("$queue" + " " + "%-22s".format(message) + ": " + task.name)
}

/**
 * Creates an instance of [modelClass] through its no-argument constructor.
 */
fun createViewModel(modelClass: Class<*>): ViewModel {
    // Only these three reflection failures are wrapped. Any other exception propagates unchanged,
    // including a ClassCastException when the class is not a ViewModel.
    return try {
        modelClass.getDeclaredConstructor().newInstance() as ViewModel
    } catch (e: NoSuchMethodException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: InstantiationException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: IllegalAccessException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
}

/**
 * Returns true only when the default display reports HDR and lists Dolby Vision among its
 * supported types. A missing display service, display or capabilities object yields false.
 */
fun supportsHdr(context: Context): Boolean {
    val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
    val display = displayManager?.getDisplay(Display.DEFAULT_DISPLAY)
    if (display == null || !display.isHdr) {
        return false
    }
    val hdrCapabilities = display.hdrCapabilities ?: return false
    return hdrCapabilities.supportedHdrTypes.any { type ->
        type == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION
    }
}

fun formatSizeLimit(limitBytes: Long?): String {
    if (limitBytes == null) {
        return "Без ограничения"
    }
    // Tenths of a gigabyte, rounded half up
    val roundedGb = (limitBytes * 10 + 536_870_912L) / 1_073_741_824L
    // Adding half a GiB before dividing by one GiB rounds to the nearest tenth. For example,
    // 1_610_612_736 bytes gives 16_642_998_272 / 1_073_741_824 = 15, which is shown as "1,5 ГБ"
    // with a comma separator and no ",0" for whole values.
    val whole = roundedGb / 10
    val fraction = roundedGb % 10
    val value = if (fraction == 0L) "$whole" else "$whole,$fraction"
    return "$value ГБ"
}

fun formatSizeProgress(allocatedBytes: Long, limitBytes: Long?): String {
    if (limitBytes == null) {
        // Tenths of a gigabyte, rounded half up
        val roundedGb = (allocatedBytes * 10 + 536_870_912L) / 1_073_741_824L
        val whole = roundedGb / 10
        val fraction = roundedGb % 10
        val value = if (fraction == 0L) "$whole" else "$whole,$fraction"
        return "$value ГБ"
    }
    // With a limit, both numbers go through formatGb and share a single unit suffix.
    return "${formatGb(allocatedBytes)} из ${formatGb(limitBytes)} ГБ"
}

/**
 * The unit is chosen by magnitude, and the value is rounded half away from zero by adding or
 * subtracting half a unit before the truncating division. The thresholds sit half a unit below
 * 1000, so 999_400 ns prints "999 µs" while 999_500 ns prints "1 ms". Seconds carry a trailing
 * space so they line up with the two-letter units, and the whole string is right-aligned in six
 * characters.
 */
fun formatDuration(nanos: Long): String = when {
    nanos <= -999_500_000L -> "${(nanos - 500_000_000) / 1_000_000_000} s "
    nanos <= -999_500L -> "${(nanos - 500_000) / 1_000_000} ms"
    nanos <= 0L -> "${(nanos - 500) / 1_000} \u00b5s"
    nanos < 999_500L -> "${(nanos + 500) / 1_000} \u00b5s"
    nanos < 999_500_000L -> "${(nanos + 500_000) / 1_000_000} ms"
    else -> "${(nanos + 500_000_000) / 1_000_000_000} s "
}.let {
    "%6s".format(it)
}

/**
 * Backticks quote the name so the table name can be used in SQL as an identifier.
 */
fun roomTriggerName(tableName: String, triggerType: String): String =
    "`room_table_modification_trigger_${tableName}_$triggerType`"

fun cancelWork(node: LayoutModifierNode) {
    node.invalidateMeasurement()
}

fun getJsonNumberContent(json: JsonObject, name: String): String? {
    val element = json[name] as? JsonPrimitive
    // Only unquoted primitives pass this check. A quoted number such as "fps": "24" therefore
    // yields null here.
    return if (element != null && element !is JsonNull && !element.isString) {
        element.content
    } else {
        null
    }
}

fun computeSyncDelta(
    inProgress: List<WatchProgress>,
    bridgeRows: List<WatchNextRow>
): WatchNextDelta {
    // Desired entries are keyed by contentId. If two progress items share an id, associate keeps
    // the later one.
    val desiredMap = inProgress.associate { p ->
        val contentId = p.contentId
        // Deep link to the details screen, built from slug and type.
        val query = buildList {
            // The season parameter is added only when both episode and season numbers are known.
            if (p.episodeNumber != null && p.seasonNumber != null) add("season=${p.seasonNumber}")

            add("type=${p.contentType.name}")
        }.joinToString("&")

        // Next-up items carry no playback position. Season and episode title are kept only when an
        // episode number is present.
        val entry = WatchNextEntry(
            contentId = contentId,
            title = p.title,
            posterUri = p.poster,
            intentUri = "tordelor://details/${p.slug}?$query",
            kind = if (p.isNextUp) WatchNextEntryKind.NoPosition else WatchNextEntryKind.PlaybackPosition(p.positionMs, p.durationMs),
            lastEngagementMs = p.lastWatchedAt,
            seasonNumber = p.seasonNumber.takeIf { p.episodeNumber != null },
            episodeNumber = p.episodeNumber,
            episodeTitle = p.episodeTitle.takeIf { p.episodeNumber != null }
        )
        contentId to entry
    }

    val toInsert = ArrayList<WatchNextEntry>()
    val toUpdate = LinkedHashMap<Long, WatchNextEntry>()
    val toDelete = ArrayList<Long>()
    // Records contentIds already matched to a row, so any later row for the same content is
    // deleted and matched content is never inserted.
    val seenContentIds = LinkedHashSet<String>()

    for (bridgeRow in bridgeRows) {
        val content = bridgeRow.entry
        val rowId = bridgeRow.rowId
        val desired = desiredMap[content.contentId]

        if (desired == null || !seenContentIds.add(desired.contentId)) {
            // Desired item is no longer watchable -> remove row.
            // Or this is a duplicate row for the same title. Condense them.
            toDelete.add(rowId)
            continue
        }

        // Non-browsable rows are still marked as seen, so their content is not inserted, but they
        // are never updated.
        if (bridgeRow.browsable) {
            val desiredKind = desired.kind
            val currentKind = content.kind
            // Positions and durations within a second of each other count as equal.
            val isProgressEqual = if (desiredKind is WatchNextEntryKind.PlaybackPosition &&
                currentKind is WatchNextEntryKind.PlaybackPosition
            ) {
                abs(desiredKind.positionMs - currentKind.positionMs) < 1000L &&
                        abs(desiredKind.durationMs - currentKind.durationMs) < 1000L
            } else {
                desiredKind == currentKind
            }

            val needsUpdate = if (isProgressEqual) {
                // When progress counts as equal, kind and engagement time are copied from the
                // current row, so only the other fields decide. For example, positions 60_000 and
                // 60_800 ms differ by 800 and match, and with the same title no update is queued.
                desired.copy(kind = currentKind, lastEngagementMs = content.lastEngagementMs) != content
            } else {
                true
            }

            if (needsUpdate) {
                // Update row to match model.
                toUpdate[rowId] = desired
            }
        }
    }

    // Desired entries without a matching row are inserted.
    toInsert += desiredMap.values.filter { it.contentId !in seenContentIds }

    // toUpdate is keyed by row id and keeps the order in which rows were visited.
    return WatchNextDelta(toInsert, toUpdate, toDelete)
}

/**
 * When the node is attached, hands [rect] to the nearest matching ancestor, or to a default handler.
 */
suspend fun runConditionalTask(node: DelegatableNode, rect: Rect?) {
    if ((node as Modifier.Node).node.isAttached) {
        val coordinates = node.requireLayoutCoordinates()
        val requester = if (node.node.isAttached) {
            node.findBringIntoViewParent() as BringIntoViewParent? ?: node.defaultBringIntoViewParent()
        } else {
            null
        }

        requester?.bringChildIntoView(coordinates) {
            rect
        }
    }
}

fun collectForwardPieces(
    currentPiece: Int,
    filePieces: PieceRange,
    plan: HeadTailPlan,
    isFinished: (Int) -> Boolean,
    rewindBytes: Long,
    readAheadBytes: Long,
    requiredBytes: Long,
    bufferedBytes: Long,
    pieceLengthBytes: Int
): Selection {
    require(pieceLengthBytes > 0) { "pieceLengthBytes=$pieceLengthBytes" }
    require(rewindBytes >= 0 && readAheadBytes >= 0) { "rewindBytes=$rewindBytes readAheadBytes=$readAheadBytes" }
    // A non-positive requirement selects nothing and reports nothing outstanding.
    if (requiredBytes <= 0) return Selection(0L, emptyList<Int>())

    // Only pieces before the rewind and read-ahead window are candidates.
    val pieceLen = pieceLengthBytes.toLong()
    // p is the last candidate piece: the window length in pieces, rounded up, plus one gap piece
    // before currentPiece. For example, currentPiece 100 with a 3 MiB window and 1 MiB pieces
    // gives p = 100 - 3 - 1 = 96.
    val p = currentPiece - ((max(0L, rewindBytes + readAheadBytes) + pieceLen - 1) / pieceLen).toInt() - 1

    // Selection continues until it covers the buffered bytes plus the requirement, but the
    // returned remainder is measured against requiredBytes only. With 2 MiB buffered, 3 MiB
    // required and 1 MiB pieces, five pieces are taken and 0 remains.
    val target = max(0L, bufferedBytes) + requiredBytes
    var wouldBuffer = 0L
    val candidates = ArrayList<Int>()

    // If p is below the file's first piece, the range is empty and the full requirement is
    // returned.
    for (piece in filePieces.first..p) {
        if (wouldBuffer >= target) break
        // Pieces in the head or tail plan are never selected, and a null tail excludes nothing.
        if (isFinished(piece) && !(plan.head.contains(piece) || plan.tail?.contains(piece) == true)) {
            candidates += piece
            wouldBuffer += pieceLen
        }
    }
    return Selection(max(0L, requiredBytes - wouldBuffer), candidates)
}

fun collectRewindPieces(
    currentPiece: Int,
    filePieces: PieceRange,
    plan: HeadTailPlan,
    isFinished: (Int) -> Boolean,
    requiredBytes: Long,
    bufferedBytes: Long,
    pieceLengthBytes: Int
): Selection {
    require(pieceLengthBytes > 0) { "pieceLengthBytes=$pieceLengthBytes" }
    if (requiredBytes <= 0) return Selection(0L, emptyList<Int>())

    // The target follows the same rule as the forward selection: buffered bytes plus the
    // requirement.
    val target = max(0L, bufferedBytes) + requiredBytes
    val pieceLen = pieceLengthBytes.toLong()

    var wouldRestore = 0L
    val candidates = ArrayList<Int>()

    // Iterate backwards from last piece down to (currentPiece + 1)
    for (piece in filePieces.last downTo (currentPiece + 1)) {
        // This stops the descent once it passes below the file's own range, for example when
        // currentPiece lies before the file's first piece.
        if (piece < filePieces.first) break
        if (wouldRestore >= target) break

        if (isFinished(piece) && !(plan.head.contains(piece) || plan.tail?.contains(piece) == true)) {
            candidates += piece
            wouldRestore += pieceLen
        }
    }
    // If too few finished pieces lie after the current one, the shortfall is returned as remaining
    // bytes.
    return Selection(max(0L, requiredBytes - wouldRestore), candidates)
}

fun getJsonStringContent(json: JsonObject, name: String): String? {
    val element = json[name] as? JsonPrimitive
    // JsonNull is not a string primitive, so an explicit null yields null here as well.
    return if (element != null && element.isString) element.content else null
}

fun TorrentCacheEntity.toSourceModel() = TorrentCacheRecord(
    infoHash = infoHash,
    savePath = savePath,
    bytesOnDisk = bytesOnDisk,
    lastPlayedAtMs = lastPlayedAtMs,
    addedAtMs = addedAtMs,
    pendingDelete = pendingDelete,
    pendingPunchBytes = pendingPunchBytes,
    rootId = rootId,
    generation = generation
)

/**
 * videoInfo and torrentMetadata are parsed only when they are JSON objects. Any other shape leaves
 * the field null.
 */
fun TorrentSourceResponse.toSourceEntity() = TorrentCandidate(
    sourceId = sourceId,
    quality = quality,
    qualityCategory = qualityCategory,
    fileSizeBytes = fileSize,
    torrentUrl = torrentUrl,
    torrentExpiresAt = torrentExpiresAt,
    fileIndex = fileIndex,
    metadataVerified = metadataVerified,
    videoInfo = (videoInfo as? JsonObject)?.let {
        ParsedVideoInfo(
            codec = getJsonStringContent(it, "codec"),
            resolution = getJsonStringContent(it, "resolution"),
            fps = getJsonNumberContent(it, "fps")?.toDoubleOrNull(),
            bitrateKbps = getJsonNumberContent(it, "bitrate_kbps")?.toDoubleOrNull()?.toInt(),
            hdr = getJsonStringContent(it, "hdr"),
            bitDepth = getJsonNumberContent(it, "bit_depth")?.toDoubleOrNull()?.toInt()
        )
    },
    torrentMetadata = (torrentMetadata as? JsonObject)?.let {
        TorrentMetadataDescriptor.create(
            sha256 = getJsonStringContent(it, "sha256"),
            sizeBytes = getJsonNumberContent(it, "sizeBytes")?.toLongOrNull()
        )
    }
)

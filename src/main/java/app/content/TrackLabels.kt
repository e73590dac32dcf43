/*
 * Builds the options for a quality picker, each with a source id, a full label, a current flag and
 * a short label. buildEntries puts the current item first and keeps torrent candidates with a
 * quality plus at most one custom item. If the current candidate's video quality cannot be parsed,
 * it hands off to buildLabels. Both paths make labels through distinctLabels. distinctLabels adds
 * details from a rule set, fullSet for full labels and compactSet for short ones, until equal
 * labels differ.
 */
package app.content

import app.anime.TorrentCandidate
import java.util.Locale

private val releaseRule: (TorrentCandidate) -> String? = { releaseDetail(it) }
private val trackerRule: (TorrentCandidate) -> String? = { trackerDetail(it) }
private val sizeRule: (TorrentCandidate) -> String? = { sizeDetail(it) }

// Extra details used to tell apart candidates whose main labels coincide.
val fullSet: List<(TorrentCandidate) -> String?> = listOf(releaseRule, trackerRule, sizeRule)
/**
 * The short-label rule set leaves out the tracker detail.
 */
val compactSet: List<(TorrentCandidate) -> String?> = listOf(releaseRule, sizeRule)

fun buildEntries(current: ItemBase, qualityEntries: List<ItemBase>): List<QualityOption> {
    val fAliases = listOf(current)
    // Entries of the current item's kind are dropped here, so the current item appears once, at
    // the front.
    val filtered = qualityEntries.filter { SourceUtils.sourceKind(it) != SourceUtils.sourceKind(current) }
    val sorted = fAliases + filtered
    val candidatesQualityEntries = sorted.filterIsInstance<TorrentCandidateHolder>()
    val algoritmTracks = candidatesQualityEntries.map { it.candidate }
    // Candidates with a blank quality get no option, so their holders later find no map entry and
    // are dropped.
    val filtered1 = algoritmTracks.filter { !it.quality.isBlank() }
    if (current is TorrentCandidateHolder) {
        val torrentCandidate = current.candidate
        if (ComposeUtils.parseVideoQuality(torrentCandidate) == null) {
            return buildLabels(torrentCandidate, filtered1)
        }
    }
    val customCandidates = sorted.filterIsInstance<CustomItem>()
    // Only the first custom item can appear, and only if its source is non-null, which the
    // checkNotNull below relies on.
    val best = customCandidates.firstOrNull()?.takeIf { it.source != null }
    val videoQualityLabels = distinctLabels(filtered1, { videoQualityLabel(it) }, fullSet)
    val qualityLabels = distinctLabels(filtered1, ::qualityLabel, compactSet)
    // Label lists are index-aligned with filtered1, so the index i picks each candidate's own
    // labels.
    val dedupedQualityOptions = filtered1.mapIndexed { i, torrentCandidate ->
        QualityOption(
            torrentCandidate.sourceId,
            videoQualityLabels[i],
            torrentCandidate.sourceId == SourceUtils.sourceKind(current),
            qualityLabels[i]
        )
    }
    // If two candidates share a sourceId, the later option wins.
    val mDeduped = dedupedQualityOptions.associateBy { it.sourceId }
    val bestItem = sorted.mapNotNull { target ->
        if (target is TorrentCandidateHolder) {
            mDeduped[SourceUtils.sourceKind(target)]
        } else if (target is CustomItem && target === best) {
            val sourceId = SourceUtils.sourceKind(target)
            val title = checkNotNull(target.source).quality.label
            QualityOption(sourceId, title, SourceUtils.sourceKind(target) == SourceUtils.sourceKind(current), title)
        } else {
            null
        }
    }
    // Nothing to choose from when every option is already the current one.
    val result = if (bestItem.isEmpty()) null else if (bestItem.all { it.current }) null else bestItem
    return result ?: emptyList()
}

fun buildLabels(current: TorrentCandidate, qualityEntries: List<TorrentCandidate>): List<QualityOption> {
    if (!current.quality.isBlank()) {
        val videoQualityTracks = listOf(current)
        val others = qualityEntries.filter { !it.quality.isBlank() && it.sourceId != current.sourceId }
        val sorted = videoQualityTracks + others
        if (sorted.size >= 2) {
            val videoQualityLabels = distinctLabels(sorted, { candidateLabel(it) }, fullSet)
            val qualityLabels = distinctLabels(sorted, ::candidateShortLabel, compactSet)
            val mappedSorted = sorted.mapIndexed { i, torrentCandidate ->
                QualityOption(torrentCandidate.sourceId, videoQualityLabels[i], i == 0, qualityLabels[i])
            }
            return mappedSorted
        }
    }
    return emptyList()
}

// Labels each item; equal labels get up to two distinguishing details, remaining duplicates get a variant number.
fun distinctLabels(
    items: List<TorrentCandidate>,
    videoQualityLabelFunc: (TorrentCandidate) -> String,
    videoQualitySpecificityRules: List<(TorrentCandidate) -> String?>
): List<String> {
    val videoQuality = items.map { videoQualityLabelFunc(it) }
    // Matches always include the item itself, so a size below 2 means the base label is unique.
    val qualityLabels = items.mapIndexed { index, torrentCandidate ->
        val matches = items.filterIndexed { otherIndex, _ ->
            videoQuality[otherIndex].equals(videoQuality[index], ignoreCase = true)
        }
        val extras = if (matches.size < 2) {
            emptyList()
        } else {
            // A rule is kept only if it gives at least two different values, null included, across
            // the matching group.
            videoQualitySpecificityRules.filter { extractor ->
                matches.map { extractor(it) }.distinct().size > 1
            }
        }
        val mapResults = listOf(videoQuality[index])
        // At most the first two kept rules add details, in rule order, and null details are
        // skipped.
        val dest = extras.take(2).mapNotNull { it(torrentCandidate) }
        (mapResults + dest).joinToString(" \u00b7 ")
    }
    // Keys use Locale.ROOT lowercase, so labels that differ only in case count as repeats, as in
    // the ignoreCase match above.
    val counters = LinkedHashMap<String, Int>()
    val labels = qualityLabels.map { label ->
        val count = counters.merge(label.lowercase(Locale.ROOT), 1, Int::plus)!!
        if (count != 1) {
            "$label \u00b7 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 $count"
        } else {
            label
        }
    }
    return labels
}

/*
 * Builds a one-line text report of how far the recorded per-torrent byte counts differ from the
 * measured ones, split into the categories listed on formatDriftReport.
 */
package app.cache2

/**
 * Compares the recorded per-torrent bytes ([rows]) with the measured ones ([measure]).
 *
 *  - `index` = sum of all [rows],
 *  - `orphans` = measured bytes of torrents that have no row,
 *  - `drift` = measured minus recorded bytes over rows whose torrent is measured but not in [openKeys],
 *  - `openLag` = measured minus recorded bytes over rows whose torrent is measured and in [openKeys],
 *  - `noDir` = recorded bytes of rows whose torrent is not measured.
 */
internal fun formatDriftReport(
    measure: Bytes,
    rows: Map<String, Long>,
    openKeys: Set<String>,
): String {
    val meter = measure.byTorrent
    val orphans = meter.filterKeys { it !in rows }.values.sum()
    // Example: meter {a:10, c:5}, rows {a:7, b:3} and no open keys give index=10, orphans=5,
    // drift=3, openLag=0, noDir=3.
    val (open, lingering) = rows.entries.partition { it.key in meter }
    val (openLive, openClosed) = open.partition { it.key in openKeys }
    return buildString {
        append(" index=").append(rows.values.sum())
        append(" orphans=").append(orphans)
        // getValue cannot miss here, because both lists come from the partition on key in meter.
        append(" drift=").append(sumDrift(meter, openClosed))
        append(" openLag=").append(sumDrift(meter, openLive))
        append(" noDir=").append(lingering.sumOf { it.value })
    }
}

/** Sum of (measured − recorded) bytes over [rows]; every row's key must be in [meter]. */
internal fun sumDrift(
    meter: Map<String, Long>,
    rows: List<Map.Entry<String, Long>>,
): Long = rows.sumOf { (key, bytes) -> meter.getValue(key) - bytes }

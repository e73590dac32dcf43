/*
 * Pairs a FilterOptionResponseCompanion source with a DownloadTargets sink in two final fields
 * fixed at construction; neither is checked for null.
 */
package app.cache2;

import app.download.DownloadTargets;

import app.tv.details.FilterOptionResponseCompanion;

public final class SourceSinkPair {
    public final FilterOptionResponseCompanion source;
    public final DownloadTargets sink;

    public SourceSinkPair(FilterOptionResponseCompanion filterOptionResponseCompanion, DownloadTargets downloadTargets) {
        this.source = filterOptionResponseCompanion;
        this.sink = downloadTargets;
    }
}

/*
 * The check DownloadRegistry and StateUpdater import from here: true for the final download
 * states (DownloadQueued, DownloadIdle), after which an entry takes no more progress. It is the
 * receiver form of CommonUtilsKt.isEntryKind, whose file is not in the build yet.
 */
package app.cache.settings

import app.download.DownloadIdle
import app.download.DownloadQueued
import app.download.DownloadState

fun DownloadState.isEntryKind(): Boolean = this is DownloadQueued || this is DownloadIdle

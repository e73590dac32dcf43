/*
 * A SourceResult reporting failed preparation together with its StopReason.
 */
package app.preparation

import app.torrent.download.StopReason

class PreparationFailed(val reason: StopReason) : SourceResult

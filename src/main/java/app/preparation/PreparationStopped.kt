/*
 * A PrepareResult reporting stopped preparation together with its StopReason.
 */
package app.preparation

import app.torrent.download.StopReason

data class PreparationStopped(val reason: StopReason) : PrepareResult

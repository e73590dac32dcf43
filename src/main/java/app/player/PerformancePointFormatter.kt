/*
 * Turns a codec performance point into text through its toString.
 */
package app.player

import android.media.MediaCodecInfo

class PerformancePointFormatter : (MediaCodecInfo.VideoCapabilities.PerformancePoint) -> String {
    override fun invoke(point: MediaCodecInfo.VideoCapabilities.PerformancePoint): String = point.toString()
}

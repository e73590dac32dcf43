/*
 * Holds four untyped fields filled by one of two constructors and, through c(), ranks a track
 * group's formats against a viewport size. The method first finds the smallest pixel count among
 * formats that nearly fill the viewport, then builds one entry per format with a recommended flag
 * for those at or below that count. Only the second constructor stores the types that c() casts
 * its fields to.
 */
package org.tordelor.torrent.libtorrent

import android.graphics.Point
import dispatch.AlertDispatcherSet
import java.io.Serializable
import kotlin.jvm.internal.Ref

internal class ResolutionSelector : v4.l_2 {
    val config: Any
    val exceptionMessage: Serializable?
    val context: Any?
    val deps: Serializable

    constructor(
        config: AlertDispatcherSet,
        exceptionMessage: Ref.ObjectRef<*>,
        context: HealthMonitor,
        deps: Ref.ObjectRef<*>,
    ) {
        this.config = config
        this.exceptionMessage = exceptionMessage
        this.context = context
        this.deps = deps
    }

    constructor(
        config: v4.j_2,
        exceptionMessage: String?,
        deps: IntArray,
        context: Point?,
    ) {
        this.config = config
        this.exceptionMessage = exceptionMessage
        this.deps = deps
        this.context = context
    }

    /**
     * Builds one track entry per format of [group], marking the formats whose
     * pixel count fits the viewport (display size if known, else the
     * parameters' viewport).
     */
    override fun c(rendererIndex: Int, group: a4.e1_2, formatSupports: IntArray): z7.s0_2 {
        val parameters = config as v4.j_2
        val language = exceptionMessage as String?
        val mimeTypeSupports = deps as IntArray
        val viewportSize = context as Point?
        val mimeTypeSupport = mimeTypeSupports[rendererIndex]
        // A non-null display size overrides both targets taken from the parameters.
        val widthTarget = if (viewportSize != null) viewportSize.x else parameters.e
        val heightTarget = if (viewportSize != null) viewportSize.y else parameters.f
        val orientationMayChange = parameters.h

        // With either target unbounded, maxPixels stays Int.MAX_VALUE and every format is
        // recommended.
        val maxPixels = if (widthTarget != Int.MAX_VALUE && heightTarget != Int.MAX_VALUE) {
            var exactPixelsTrack = Int.MAX_VALUE
            for (i in 0 until group.a) {
                val format = group.d[i]
                val width = format.v
                val height = format.w
                if (width > 0 && height > 0) {
                    val maxWidth: Int
                    val maxHeight: Int
                    // When orientation may change and the format's orientation differs from the
                    // target's, the bounds swap: a 1920x1080 format against a 1080x1920 target
                    // gets maxWidth 1920 and maxHeight 1080.
                    if (orientationMayChange && (width > height) != (widthTarget > heightTarget)) {
                        maxHeight = widthTarget
                        maxWidth = heightTarget
                    } else {
                        maxWidth = widthTarget
                        maxHeight = heightTarget
                    }
                    val scaledWidth = width * maxHeight
                    val scaledHeight = height * maxWidth
                    // Comparing width*maxHeight with height*maxWidth tells which bound the format
                    // meets first; that bound is kept and the other side is derived through
                    // d4.n0_2.g.
                    val node = if (scaledWidth >= scaledHeight) {
                        Point(maxWidth, d4.n0_2.g(scaledHeight, width))
                    } else {
                        Point(d4.n0_2.g(scaledWidth, height), maxHeight)
                    }
                    val pixels = width * height
                    // A format qualifies if each side reaches at least 98% of the bounded size;
                    // the smallest qualifying pixel count wins, and if none qualifies the count
                    // stays Int.MAX_VALUE.
                    if (width >= (node.x * 0.98f).toInt() &&
                        height >= (node.y * 0.98f).toInt() &&
                        pixels < exactPixelsTrack
                    ) {
                        exactPixelsTrack = pixels
                    }
                }
            }
            exactPixelsTrack
        } else {
            Int.MAX_VALUE
        }

        val tracksBuilder = z7.c0_2.o()
        for (i in 0 until group.a) {
            val format = group.d[i]
            val width = format.v
            val height = format.w
            // A format with an unknown side gets -1 and is recommended only when maxPixels is
            // unbounded.
            val pixelCount = if (width != -1 && height != -1) width * height else -1
            val isRecommended = maxPixels == Int.MAX_VALUE || (pixelCount != -1 && pixelCount <= maxPixels)
            tracksBuilder.b(
                v4.n_2(rendererIndex, group, i, parameters, formatSupports[i], language, mimeTypeSupport, isRecommended),
            )
        }
        return tracksBuilder.f()
    }
}

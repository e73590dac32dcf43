/*
 * Serves two roles chosen by the one field. With 0 it builds a tinted circular handle drawing on a
 * draw cache scope. Any other value records cursor handle info carrying the tint color in a
 * semantics scope.
 */
package app.ui4

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import drawing.DrawCacheScope
import geometry.Sizes
import graphics.BlendFilterFactory
import graphics.ColorConversions
import graphics.TintColorFilter
import handles.HandleDrawBlock
import images.HandleImages
import selection.HandleInfo
import selection.HandleSemantics
import semantics.SemanticsScope
import kotlin.jvm.internal.Lambda

class TintDrawLambda(
    private val one: Int,
    private val tintColor: Long,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? {
        return when (one) {
            0 -> {
                val drawScope = scope as DrawCacheScope
                // The radius is half the cached width, so an area 48 pixels wide gives a radius of
                // 24.
                val radius = Sizes.width(drawScope.cacheParams.size()) / 2.0f
                val image = HandleImages.create(drawScope, radius)
                val sdk = Build.VERSION.SDK_INT
                val colorFilter: ColorFilter =
                    if (sdk >= 29) {
                        BlendFilterFactory.instance.create(tintColor, 5)
                    } else {
                        val tintColorValue = ColorConversions.toArgb(tintColor)
                        val filterMode: PorterDuff.Mode = ColorConversions.toPorterDuffMode(5)
                        PorterDuffColorFilter(tintColorValue, filterMode)
                    }
                val paint = TintColorFilter(tintColor, 5, colorFilter)
                drawScope.onDrawWithContent(HandleDrawBlock(radius, image, paint, 3))
            }

            else -> {
                val receiver = scope as SemanticsScope
                val key = HandleSemantics.infoKey
                val handle = HandleType.Cursor
                receiver.set(key, HandleInfo(handle, tintColor, 2, true))
                Unit
            }
        }
    }
}

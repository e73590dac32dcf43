/*
 * Wraps a Drawable as an Image that is never shareable. Drawing goes straight to the drawable, and
 * width, height and byte size are all read through DrawableSizes.
 */
package app.image

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import app.image.util.DrawableSizes

class DrawableImage(@JvmField val drawable: Drawable) : Image {

    override val isShareable: Boolean = false

    override val width: Int
        get() = DrawableSizes.width(drawable)

    override val height: Int
        get() = DrawableSizes.height(drawable)

    /**
     * Assumes 4 bytes per pixel, computed in Long so it cannot overflow Int. Example: 100×50 gives
     * 20,000. A negative product, as from a negative dimension, is reported as 0.
     */
    override val size: Long
        get() {
            val height = DrawableSizes.height(drawable)
            val width = DrawableSizes.width(drawable)
            val bytes = height.toLong() * 4L * width
            return if (bytes < 0L) 0L else bytes
        }

    override fun draw(canvas: Canvas) {
        drawable.draw(canvas)
    }

    /**
     * Equality and hashCode depend only on the drawable, because shareable is always false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is DrawableImage) {
            val image: DrawableImage = other
            if (this.drawable == image.drawable) {
                return true
            }
            return false
        }
        return false
    }


    override fun hashCode(): Int {
        return drawable.hashCode() * 31 + false.hashCode()
    }

    override fun toString(): String {
        return "DrawableImage(drawable=$drawable, shareable=false)"
    }

}

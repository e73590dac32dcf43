/*
 * Turns a numeric kind into one of three behaviours behind a single two-argument function type, so
 * callers can pass any of them where a Function2 is expected.
 */
package app.cache2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import app.ui2.UpdateDialogs
import java.io.File
import java.io.IOException

/**
 * Two-argument callback selected by [kind]: 0 ignores a directory read error, 1 rethrows it with the directory path,
 * any other kind renders [UpdateDialogs.showPreview] with the given composer.
 */
internal class DirectoryErrorHandler(private val kind: Int, marker: Byte) : Function2<Any?, Any?, Unit> {

  /** Always selects the composer callback; the argument is ignored. */
  constructor(ignored: Int) : this(2, 0)

  override fun invoke(p1: Any?, p2: Any?) {
    when (kind) {
      // The casts still throw ClassCastException on wrong argument types, even though the error
      // itself is dropped.
      0 -> {
        val file = p1 as File
        val ioException = p2 as IOException
      }
      1 -> {
        val file = p1 as File
        val ioException = p2 as IOException
        // The original exception is kept as the cause.
        throw IOException(
            "каталог не читается: " + file.path, ioException)
      }
      else -> {
        val composer = p1 as Composer
        // The second argument must be an Int, but its value is not used; the flags come from
        // updateChangedFlags(1).
        p2 as Int
        composableLambdaInstance(0, false, @Composable { UpdateDialogs.showPreview() }).invoke(composer, 1)
      }
    }
  }
}

/*
 * Wraps another m1_2 and forwards every call to it, except that d answers for a format only when
 * its o value is in supportedMimeTypes.
 */
package app.audio

import app.format.x_2
import h4.l1_2
import h4.m1_2

internal class MimeTypeFilteredRenderer(
  internal val delegate: m1_2,
  internal val supportedMimeTypes: LinkedHashSet<String>,
) : m1_2 {
  override fun d(format: x_2): Int =
    if (supportedMimeTypes.contains(format.o)) delegate.d(format) else m1_2.C(0, 0, 0, 0)

  override fun getName(): String? = delegate.name
  override fun g(): Int = delegate.g()
  override fun n(): Int = delegate.n()

  override fun p(listener: l1_2) {
    delegate.p(listener)
  }

  override fun h() {
    delegate.h()
  }
}

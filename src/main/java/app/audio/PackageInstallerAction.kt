/*
 * Runs one of two actions on a value: type 0 builds a v4.o_2 from the context, and any other type
 * abandons the package-installer session whose id is the value.
 */
package app.audio

import android.content.Context

class PackageInstallerAction(
  private val context: Context,
  private val type: Int,
) : Function1<Any?, Any> {
  override fun invoke(value: Any?): Any =
    when (type) {
      0 -> v4.o_2(context, value as v4.j_2, n6.c_2(28))
      else -> {
        context.packageManager.packageInstaller.abandonSession((value as Int).toInt())
        Unit
      }
    }
}

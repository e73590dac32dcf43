/*
 * A one-argument callback whose type picks the behaviour: 0 stores host under DownloadHostKey in
 * the given value, and any other type draws.
 */
package app.downloads

import theme.AppColors

class DownloadCallbacks(
    val host: DownloadCallbackHost,
    val type: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val semantics = value as b2.i_2
                semantics.f(DownloadHostKey, host)
            }
            else -> {
                val drawScope = value as u1.c0_2
                val canvasScope = drawScope.h
                drawScope.a()
                // drawScope.a() always runs first. The bar's top is b1.f_2.b(canvasScope.d())
                // minus thickness, so a value of 100 with thickness 3 starts it at 97.
                if (host.showProgress) {
                    // Bar along the bottom edge
                    val thickness = drawScope.y(3)
                    e1.d_2.x(
                        drawScope,
                        AppColors.Accent,
                        t9.a_2.g(0.0f, b1.f_2.b(canvasScope.d()) - thickness),
                        ab.d_2.f(b1.f_2.d(canvasScope.d()), thickness),
                        0.0f,
                        120,
                    )
                }
            }
        }
    }
}

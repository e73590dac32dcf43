/*
 * Renders m1.d_2.f with value and onClick. It skips the call when changed and 0x11 equals 16 and
 * composer.B() returns true.
 */
package app.player

class LazyItemContent(
    @JvmField val value: Int,
    @JvmField val onClick: Function0<Any?>
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as j0.p_2
        val changed = (o2 as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
            composer.O()
        } else {
            m1.d_2.f(value, onClick, null, composer, 0)
        }
        return Unit
    }
}

/*
 * Packs many one-argument lambdas into one class: kind picks the branch, and each branch casts its
 * argument to the type it expects and returns a derived value or Unit. A wrong argument type fails
 * at the cast with ClassCastException. Kind 21 and the default branch build new instances of this
 * class, kinds 22 and 28, and pass them on, so the class supplies its own callbacks.
 */
package app.init

import android.view.View
import app.catalog.CatalogOption
import app.anime.Genre
import app.anime.Person
import app.grid.GridContent
import app.grouping.GroupEntry
import app.player.ResumeSelection

class SwitchLambda(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                p1 as l3.b_2
                p3.b_2(true)
            }
            1 -> (p1 as kotlin.coroutines.CoroutineContext.Element).let { if (it is kotlinx.coroutines.CoroutineDispatcher) it else null }
            2 -> {
                p1 as l.p_2
                l.e0.a(m.d_2.o(300, 6, null), 2)
            }
            3 -> {
                p1 as l.p_2
                l.e0.b(m.d_2.o(300, 6, null), 2)
            }
            4 -> {
                p1 as l.p_2
                l.e0.a(m.d_2.o(300, 6, null), 2)
            }
            5 -> {
                p1 as l.p_2
                l.e0.b(m.d_2.o(300, 6, null), 2)
            }
            6 -> {
                p1 as s1.p0_2?
                Unit
            }
            7 -> p1 as f7.j_2?
            8 -> 500L
            // Kinds 9 to 12 read map entries or group entries; kind 9 is true only for the entry
            // whose key equals the fixed string.
            9 -> (p1 as Map.Entry<*, *>).key == "Смешанные"
            10 -> (p1 as GroupEntry).key
            // Negating the list size makes an ascending sort put larger groups first: sizes 5 and
            // 2 give -5 and -2.
            11 -> -((p1 as Map.Entry<*, *>).value as List<*>).size
            12 -> (p1 as Map.Entry<*, *>).key as Comparable<*>?
            13 -> {
                p1 as Long
                Unit
            }
            // A negative byte is formatted as its unsigned value, so -1 gives ff and 10 gives 0a;
            // kind 15 does the same.
            14 -> "%02x".format(p1 as Byte)
            15 -> "%02x".format(p1 as Byte)
            16 -> {
                p1 as u.h_2
                u.h_2.F(p1, GridContent.content)
                Unit
            }
            // Returns null when the parent is missing or is not itself a View.
            17 -> (p1 as View).parent.let { if (it is View) it else null }
            18 -> {
                p1 as () -> Any?
                p1.invoke()
                Unit
            }
            19 -> {
                p1 as List<*>
                // Expects at least two elements, a String then an Int; a shorter list throws.
                ResumeSelection(p1[0] as String, p1[1] as Int)
            }
            20 -> {
                p1 as Long
                Unit
            }
            21 -> {
                (p1 as a1.n_2).f(SwitchLambda(22))
                Unit
            }
            22 -> {
                p1 as a1.b_2?
                a1.s_2.c
            }
            23 -> (p1 as Genre).name
            24 -> (p1 as CatalogOption).name
            25 -> (p1 as Genre).name
            26 -> (p1 as Person).name
            27 -> (p1 as Person).name
            28 -> {
                p1 as a1.b_2?
                a1.s_2.c
            }
            else -> {
                (p1 as a1.n_2).f(SwitchLambda(28))
                Unit
            }
        }
    }
}

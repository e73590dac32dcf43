/*
 * Packs three values and a kind into one three-argument composable function whose invoke receives
 * a scope, a composer and an integer of change flags. Kind 0 emits a row holding a column with a
 * title and an optional subtitle, followed by an optional badge box. Kind 1 shows a single
 * fixed-label chip whose click handler is remembered across calls, and any other kind delegates to
 * the search screen. Every kind first checks the change flags and may skip its body entirely.
 */
package app.actions

import app.content.ScreenComposablesKt
import app.options.FlxOptions
import app.player.FilterChips
import app.player.KeyedRetryLoader
import app.ui.content.ContentScreenKt
import app.screens.ShapeClipping
import app.theme.Palette

/**
 * Slot use by kind: 0 reads badge, title and subtitle; 1 reads first only as a null test, plus
 * onSelected and selectedState; others read the search inputs, the change callback and the
 * KeyedRetryLoader.
 */
class ContentRenderer(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (this.kind) {
            0 -> {
                p1 as androidx.compose.foundation.layout.b_2
                val composer = p2 as j0.p_2
                val changed = (p3 as Number).toInt()
                // composer.O() replaces the body only when changed masked with 0x11 equals 16 and
                // composer.B() is true. For example, changed 18 masks to 16 and may skip, while 17
                // masks to 17 and always runs the body.
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.O()
                } else {
                    val modifier = v0.l_2.b
                    val rowModifier = androidx.compose.foundation.layout.a_2.g(
                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), 24f, 14
                    )
                    val verticalAlignment = v0.b_2.r
                    val horizontalArrangement = s.i_2.e
                    // title must be a non-null String; badge and subtitle may be null, which
                    // leaves their parts out.
                    val badge = this.first as String?
                    val title = this.second as String
                    val subtitle = this.third as String?
                    val rowPolicy = s.v0_2.b(horizontalArrangement, verticalAlignment, composer, 54)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowMaterialized = v0.a_2.c(composer, rowModifier)
                    val nodeConstructor = u1.g_2.b
                    // Each node is emitted the same way. composer.Y() is called, then
                    // composer.l(nodeConstructor) if composer.O is set and composer.h0()
                    // otherwise. Finally the measure policy, locals, hash and materialized
                    // modifier are written through the u1.g_2 setters.
                    composer.Y()
                    if (composer.O) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.h0()
                    }
                    val setMeasurePolicy = u1.g_2.f
                    j0.d_2.W(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = u1.g_2.e
                    j0.d_2.W(composer, rowLocals, setLocals)
                    val setHash = u1.g_2.g
                    // The hash setter runs only when composer.O is set or composer.K() differs
                    // from the captured hash, so an unchanged hash is not written again.
                    if (composer.O || composer.K() != rowHash) {
                        hashing.HashUtil.applyCompositeKeyHash(rowHash, composer, rowHash, setHash)
                    }
                    val setModifier = u1.g_2.d
                    j0.d_2.W(composer, rowMaterialized, setModifier)

                    // The column node is emitted while the row node is still open, and it stays
                    // open until its matching composer.p(true) below.
                    val columnModifier = s.x0_2.a()
                    val columnPolicy = s.s_2.a(s.i_2.c, v0.b_2.s, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = v0.a_2.c(composer, columnModifier)
                    composer.Y()
                    if (composer.O) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.h0()
                    }
                    j0.d_2.W(composer, columnPolicy, setMeasurePolicy)
                    j0.d_2.W(composer, columnLocals, setLocals)
                    if (composer.O || composer.K() != columnHash) {
                        hashing.HashUtil.applyCompositeKeyHash(columnHash, composer, columnHash, setHash)
                    }
                    j0.d_2.W(composer, columnMaterialized, setModifier)
                    val titleSize = ContentScreenKt.textSize(18)
                    val textColor = c1.v_2.d
                    a7.h1_2.b(
                        title, null, textColor, titleSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 3456, 0, 131058
                    )
                    // This keyed group is closed by composer.p(false) whether or not subtitle is
                    // null, so both paths make a balanced set of calls.
                    composer.U(-983778802)
                    if (subtitle != null) {
                        val subtitleSize = ContentScreenKt.textSize(14)
                        a7.h1_2.b(
                            subtitle, null, Palette.subtitleText, subtitleSize, null, null, 0L, null, 0L, 0, false,
                            0, 0, null, null, composer, 3072, 0, 131058
                        )
                    }
                    composer.p(false)
                    // Closes the column, so the badge that follows is added inside the row rather
                    // than the column.
                    composer.p(true)

                    // A second keyed group wraps the optional badge and is closed by the
                    // composer.p(false) just before the row's final composer.p(true).
                    composer.U(1611302748)
                    if (badge != null) {
                        val badgePadding = 16f
                        val badgeModifier = androidx.compose.foundation.layout.a_2.g(
                            androidx.compose.foundation.a_2.b(
                                ShapeClipping.clipToShape(
                                    androidx.compose.foundation.layout.a_2.j(
                                        modifier, badgePadding, 0.0f, 0.0f, 0.0f, 14
                                    ),
                                    x.f_2.a(999)
                                ),
                                Palette.badgeBackground,
                                c1.q.a
                            ),
                            badgePadding,
                            6
                        )
                        val boxPolicy = s.o_2.e(v0.b_2.h, false)
                        val boxHash = composer.P
                        val boxLocals = composer.m()
                        val boxMaterialized = v0.a_2.c(composer, badgeModifier)
                        composer.Y()
                        if (composer.O) {
                            composer.l(nodeConstructor)
                        } else {
                            composer.h0()
                        }
                        j0.d_2.W(composer, boxPolicy, setMeasurePolicy)
                        j0.d_2.W(composer, boxLocals, setLocals)
                        if (composer.O || composer.K() != boxHash) {
                            hashing.HashUtil.applyCompositeKeyHash(boxHash, composer, boxHash, setHash)
                        }
                        j0.d_2.W(composer, boxMaterialized, setModifier)
                        a7.h1_2.b(
                            badge, null, textColor, ContentScreenKt.textSize(14), i2.j_2.l, null, 0L, null, 0L, 0,
                            false, 0, 0, null, null, composer, 200064, 0, 131026
                        )
                        // Closes the badge box node; reordering these closing calls would pair a
                        // group with the wrong opener.
                        composer.p(true)
                    }
                    composer.p(false)
                    composer.p(true)
                }
                return Unit
            }
            1 -> {
                p1 as t.b_2
                val composer = p2 as j0.p_2
                val changed = (p3 as Number).toInt()
                val selectedState = this.third as j0.z0_2
                val onSelected = this.second as Function2<*, *, *>
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.O()
                } else {
                    // The chip is marked selected exactly when first holds null.
                    val selected = (this.first as String?) == null
                    composer.U(1179088273)
                    val invalid = composer.f(onSelected) or composer.f(selectedState)
                    var remembered = composer.K()
                    // The FlxOptions click handler is rebuilt and stored with composer.e0 only
                    // when a composer.f check on onSelected or selectedState is true, or when the
                    // slot holds j0.l_2.a. Otherwise the value from composer.K() is reused.
                    if (invalid || remembered == j0.l_2.a) {
                        remembered = FlxOptions(onSelected, 4, selectedState)
                        composer.e0(remembered)
                    }
                    val onClick = remembered as Function0<*>
                    composer.p(false)
                    FilterChips.Chip("Все", selected, onClick, null, composer, 6)
                }
                return Unit
            }
            else -> {
                p1 as t.b_2
                val composer = p2 as j0.p_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.O()
                } else {
                    // Passes null for the modifier and 0 for the flags, unlike ActionInvoker's
                    // kind 5, which supplies both.
                    ScreenComposablesKt.SearchScreen(
                        this.first as List<*>,
                        this.second as Function2<*, *, *>,
                        this.third as KeyedRetryLoader,
                        null,
                        composer,
                        0
                    )
                }
                return Unit
            }
        }
    }
}

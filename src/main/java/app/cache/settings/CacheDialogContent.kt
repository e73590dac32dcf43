/*
 * Defines three content lambdas, each a Function3 taking a scope, a composer and an integer of
 * change flags, and each emitting one text label: "Отмена" (cancel), "Выйти" (exit) or "Очистить
 * кэш" (clear cache). All three check the flags and composer.B() the same way, and they call
 * composer.O() instead of drawing when that check fails. EXIT alone builds its own layout node
 * around its label and colours the text with AppColors.exitTextColor.
 */
package app.cache.settings

import a7.h1_2

import androidx.compose.foundation.layout.a_2
import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.c_2

import app.content.ScreenComposablesKt
import theme.AppColors

import i2.j_2

import app.background.task.d_2
import app.background.task.p_2

import s.i_2
import s.v0_2

import u1.g_2

import v0.l_2

val CANCEL: Function3<b_2, p_2, Int, Unit> =
    object : Function3<b_2, p_2, Int, Unit> {
        override fun invoke(scope: b_2, composer: p_2, changed: Int) {
            // The label is drawn unless changed masked with 17 equals exactly 16 and composer.B()
            // also returns true. For example, changed=16 gives 16 and 17 = 16, so composer.B()
            // decides, while changed=17 gives 17 and always draws.
            if ((changed and 17) != 16 || !composer.B()) {
                // The size comes from packIntAsLong(16) and is passed with weight j_2.k, whereas
                // CLEAR_CACHE leaves size and weight at 0L and null.
                val fontSize = ScreenComposablesKt.packIntAsLong(16)
                val weight = j_2.k
                h1_2.b(
                    "Отмена",
                    a_2.g(l_2.b, 20, 12),
                    0L,
                    fontSize,
                    weight,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    199734,
                    0,
                    131028
                )
            } else {
                composer.O()
            }
        }
    }

val EXIT: Function3<b_2, p_2, Int, Unit> =
    object : Function3<b_2, p_2, Int, Unit> {
        override fun invoke(scope: b_2, composer: p_2, changed: Int) {
            if ((changed and 17) != 16 || !composer.B()) {
                // Everything the node needs is gathered first: the modifier, a measure policy
                // built from the fixed vertical alignment, the composer's key hash P and its
                // locals from composer.m().
                val modifier = a_2.g(c_2.d(l_2.b, 1.0F), 24, 20)
                val verticalAlignment = v0.b_2.r
                val measurePolicy = v0_2.b(i_2.a, verticalAlignment, composer, 48)
                val keyHash = composer.P
                val locals = composer.m()
                val materialized = v0.a_2.c(composer, modifier)
                val constructor = g_2.b
                // Узел строки: создаётся заново или переиспользуется
                composer.Y()
                // When composer.O is true, composer.l receives constructor g_2.b, and otherwise
                // composer.h0() runs in its place.
                if (composer.O) {
                    composer.l(constructor)
                } else {
                    composer.h0()
                }
                // The measure policy, locals and materialized modifier each go to d_2.W with their
                // own g_2 member (f, e, then d).
                d_2.W(composer, measurePolicy, g_2.f)
                d_2.W(composer, locals, g_2.e)
                val setKeyHash = g_2.g
                // g_2.g is applied only when composer.O is true or composer.K() no longer equals
                // keyHash, so an unchanged key skips the call.
                if (composer.O || composer.K() != keyHash) {
                    hashing.HashUtil.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                }
                d_2.W(composer, materialized, g_2.d)
                val fontSize = ScreenComposablesKt.packIntAsLong(18)
                val weight = j_2.k
                // Only this label passes an explicit colour, and it uses size 18 rather than 16.
                h1_2.b(
                    "Выйти",
                    null,
                    AppColors.exitTextColor,
                    fontSize,
                    weight,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    199686,
                    0,
                    131026
                )
                // Comes after the label, so the label's call falls between composer.Y() and this
                // call.
                composer.p(true)
            } else {
                composer.O()
            }
        }
    }

val CLEAR_CACHE: Function3<b_2, p_2, Int, Unit> =
    object : Function3<b_2, p_2, Int, Unit> {
        override fun invoke(scope: b_2, composer: p_2, changed: Int) {
            if ((changed and 17) != 16 || !composer.B()) {
                // Uses a_2.f with one value, 16, instead of the two-value a_2.g that the other
                // labels use.
                h1_2.b(
                    "Очистить кэш",
                    a_2.f(l_2.b, 16),
                    0L,
                    0L,
                    null,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    54,
                    0,
                    131068
                )
            } else {
                composer.O()
            }
        }
    }

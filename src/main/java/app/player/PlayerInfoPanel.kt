/*
 * Renders the player's info overlay. InfoPanel draws a box holding a gradient layer and a column
 * with the title, an optional subtitle and, when download info exists, a DownloadInfoRow.
 * DownloadInfoRow shows one InfoChipRow per available statistic, building each vector icon only on
 * first use and keeping it in a static field. InfoChipRow colours a bordered chip by its tone and
 * shows an icon, a label and an optional detail. Each function adds its own per-parameter bits to
 * the caller's changed value, may skip its body, and at the end stores a lambda with its arguments
 * in the scope returned by composer.t().
 */
package app.player

import callbacks.ChipLambda
import lambdas.MultiLambda
import lambdas.PanelLambda
import org.tordelor.torrent.libtorrent.AppSupport
import app.content.InfoChip
import player.InfoChipTone
import app.content.PlayerDownloadInfo

object PlayerInfoPanel {
    /**
     * subtitleColor is a fixed colour, used only for the subtitle line that InfoPanel draws.
     */
    @JvmField
    val subtitleColor: Long = c1.q.e(4292006610L)

    /**
     * amberColor tints chips whose tone ordinal is 1; scaled by 0.55, it also gives their border
     * colour.
     */
    @JvmField
    val amberColor: Long = c1.q.e(4294952043L)

    /**
     * salmonColor tints chips whose tone ordinal is 2 and is used for their border in the same way
     * as amberColor.
     */
    @JvmField
    val salmonColor: Long = c1.q.e(4294941324L)

    /**
     * Draws one chip: a row spaced by 5 inside a shape built from 12, holding an icon of size 13,
     * the label and, when present, the detail, all coloured from the chip's tone. A tone ordinal
     * outside 0 to 2 throws ca.t_2 before anything is emitted.
     */
    @JvmStatic
    fun InfoChipRow(icon: i1.f_2, chip: InfoChip, composer: j0.p_2, changed: Int) {
        composer.W(479575905)
        // Each parameter gets two bits: 4 for icon when composer.f(icon) is true, else 2; 32 for
        // chip when composer.h(chip) is true, else 16. Example: changed 0 and both calls false
        // gives dirty = 2 or 16 = 18, and 18 and 0x13 = 18 matches, so composer.O() replaces the
        // body when composer.B() is also true.
        val dirty = changed or (if (composer.f(icon)) 4 else 2) or (if (composer.h(chip)) 32 else 16)
        if ((dirty and 0x13) == 18 && composer.B()) {
            composer.O()
        } else {
            // The tone decides the colour of icon and text.
            val tint = when (chip.tone.ordinal) {
                0 -> c1.v_2.d
                1 -> amberColor
                2 -> salmonColor
                else -> throw NoWhenBranchMatchedException()
            }
            // Normal chips take their border from c1.v_2.d scaled by 0.18. Every other tone uses
            // its own tint scaled by 0.55.
            val borderColor = if (chip.tone == InfoChipTone.Normal) c1.v_2.b(c1.v_2.d, 0.18f) else c1.v_2.b(tint, 0.55f)
            val shape = x.f_2.a(12f)
            val background = c1.v_2.b(c1.v_2.b, 0.45f)
            val base = v0.l_2.b
            // The background and a 0.75 border in borderColor are applied on the same shape, and
            // then a_2.g is applied with 8 and 3.
            val chipModifier = androidx.compose.foundation.layout.a_2.g(
                o7.g_2.t(androidx.compose.foundation.a_2.b(base, background, shape), 0.75f, c1.q0_2(borderColor), shape),
                8f,
                3f
            )
            val verticalAlignment = v0.b_2.r
            val arrangement = s.i_2.a
            val rowPolicy = s.v0_2.b(s.f_2(5f), verticalAlignment, composer, 54)
            val keyHash = composer.P
            val locals = composer.m()
            val materialized = v0.a_2.c(composer, chipModifier)
            val constructor = u1.g_2.b
            // When composer.O is true, composer.l creates a node with constructor; otherwise
            // composer.h0() is called. The measure policy, locals, key hash and modifier are then
            // written through the u1.g_2 setters, in that order.
            composer.Y()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.h0()
            }
            j0.d_2.W(composer, rowPolicy, u1.g_2.f)
            j0.d_2.W(composer, locals, u1.g_2.e)
            val setKeyHash = u1.g_2.g
            // The key hash is written only when composer.O is set or composer.K() differs from the
            // composer.P value read earlier.
            if (composer.O || composer.K() != keyHash) {
                hashing.HashUtil.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
            }
            j0.d_2.W(composer, materialized, u1.g_2.d)
            // The icon call receives this call's icon bits (dirty and 0xe), merged with the
            // constant 0x1b0.
            a7.j0_2.b(icon, null, androidx.compose.foundation.layout.c_2.j(base, 13f), tint, composer, (dirty and 0xe) or 0x1b0)
            val label = chip.label
            val labelSize = pc.j0_2.C(13)
            a7.h1_2.b(label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                d2.g0_2(tint, labelSize, null, 0L, null, 0, 0L, 16777212), composer, 0, 0, 65534)
            val detail = chip.detail
            // The U call and the p(false) call bracket the detail branch whether or not detail is
            // null. The p(true) call then pairs with the composer.Y() call made earlier.
            composer.U(1581707905)
            if (detail != null) {
                val detailSize = pc.j0_2.C(13)
                // Label and detail share size 13, and the detail colour is the tint scaled by 0.8.
                // The two lines therefore differ only by that factor.
                val detailColor = c1.v_2.b(tint, 0.8f)
                a7.h1_2.b(detail, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    d2.g0_2(detailColor, detailSize, null, 0L, null, 0, 0L, 16777212), composer, 0, 0, 65534)
            }
            composer.p(false)
            composer.p(true)
        }
        // composer.t() may return null. When it does not, its d is set to a ChipLambda holding the
        // caller's original changed value (not dirty), the constant 3 and both arguments.
        val scope = composer.t()
        if (scope != null) {
            scope.d = ChipLambda(changed, 3, icon, chip)
        }
    }

    /**
     * Lays out a row with top padding 11 and spacing 7. The download and peers chips are always
     * shown; the speed and storage chips appear only when those fields are non-null.
     */
    @JvmStatic
    fun DownloadInfoRow(info: PlayerDownloadInfo, composer: j0.p_2, changed: Int) {
        composer.W(-1674862141)
        // Only info gets bits here: 4 when composer.h(info) is true, else 2. Example: changed 0
        // and h false gives 2, and 2 and 3 = 2, so the body is skipped when composer.B() is also
        // true.
        if ((((if (composer.h(info)) 4 else 2) or changed) and 3) == 2 && composer.B()) {
            composer.O()
        } else {
            val topPadding = 11f
            val rowModifier = androidx.compose.foundation.layout.a_2.j(v0.l_2.b, 0.0f, topPadding, 0.0f, 0.0f, 13)
            val arrangement = s.i_2.a
            val rowPolicy = s.v0_2.b(s.f_2(7f), v0.b_2.q, composer, 6)
            val keyHash = composer.P
            val locals = composer.m()
            val materialized = v0.a_2.c(composer, rowModifier)
            val constructor = u1.g_2.b
            composer.Y()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.h0()
            }
            j0.d_2.W(composer, rowPolicy, u1.g_2.f)
            j0.d_2.W(composer, locals, u1.g_2.e)
            val setKeyHash = u1.g_2.g
            if (composer.O || composer.K() != keyHash) {
                hashing.HashUtil.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
            }
            j0.d_2.W(composer, materialized, u1.g_2.d)
            // Icons are built once and cached.
            var downloadIcon = AppSupport.downloadIcon
            // The four icons each live in their own static field: AppSupport.downloadIcon,
            // PeopleIconCache.icon, t9.a_2.a_3 and yb.a_2.c_3. A null field causes the 24-unit
            // path to be built and the result stored there, so later calls skip the building.
            if (downloadIcon == null) {
                val builder = i1.e_2("Filled.Download", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = i1.i0_2.a
                val fill = c1.q0_2(c1.v_2.b)
                val path = i1.g_2(0)
                path.y(5.0f, 20.0f)
                path.v(14.0f)
                path.G(-2.0f)
                path.u(5.0f)
                path.F(20.0f)
                path.m()
                path.y(19.0f, 9.0f)
                path.v(-4.0f)
                path.F(3.0f)
                path.u(9.0f)
                path.G(6.0f)
                path.u(5.0f)
                path.x(7.0f, 7.0f)
                path.w(19.0f, 9.0f)
                path.m()
                // path.h and the fill are passed to i1.e_2.a, and then builder.b() yields the
                // value placed in the cache field.
                i1.e_2.a(builder, path.h, fill)
                downloadIcon = builder.b()
                AppSupport.downloadIcon = downloadIcon
            }
            // The download and peers chips are passed changed 0, so each chip works out its own
            // parameter bits.
            InfoChipRow(downloadIcon, info.download, composer, 0)
            var peopleIcon = PeopleIconCache.icon
            if (peopleIcon == null) {
                val builder = i1.e_2("Filled.People", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = i1.i0_2.a
                val fill = c1.q0_2(c1.v_2.b)
                val path = i1.g_2(0)
                path.y(16.0f, 11.0f)
                path.q(1.66f, 0.0f, 2.99f, -1.34f, 2.99f, -3.0f)
                path.z(17.66f, 5.0f, 16.0f, 5.0f)
                path.q(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
                path.A(1.34f, 3.0f, 3.0f, 3.0f)
                path.m()
                path.y(8.0f, 11.0f)
                path.q(1.66f, 0.0f, 2.99f, -1.34f, 2.99f, -3.0f)
                path.z(9.66f, 5.0f, 8.0f, 5.0f)
                path.p(6.34f, 5.0f, 5.0f, 6.34f, 5.0f, 8.0f)
                path.A(1.34f, 3.0f, 3.0f, 3.0f)
                path.m()
                path.y(8.0f, 13.0f)
                path.q(-2.33f, 0.0f, -7.0f, 1.17f, -7.0f, 3.5f)
                path.w(1.0f, 19.0f)
                path.v(14.0f)
                path.G(-2.5f)
                path.q(0.0f, -2.33f, -4.67f, -3.5f, -7.0f, -3.5f)
                path.m()
                path.y(16.0f, 13.0f)
                path.q(-0.29f, 0.0f, -0.62f, 0.02f, -0.97f, 0.05f)
                path.q(1.16f, 0.84f, 1.97f, 1.97f, 1.97f, 3.45f)
                path.w(17.0f, 19.0f)
                path.v(6.0f)
                path.G(-2.5f)
                path.q(0.0f, -2.33f, -4.67f, -3.5f, -7.0f, -3.5f)
                path.m()
                i1.e_2.a(builder, path.h, fill)
                peopleIcon = builder.b()
                PeopleIconCache.icon = peopleIcon
            }
            InfoChipRow(peopleIcon, info.peers, composer, 0)
            val speed = info.speed
            // The speed chip sits inside a U/p(false) pair, so the optional branch is bracketed
            // the same way whether it runs or not.
            composer.U(-945330902)
            if (speed != null) {
                var fastForwardIcon = t9.a_2.a_3
                if (fastForwardIcon == null) {
                    val builder = i1.e_2("Filled.FastForward", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = i1.i0_2.a
                    val fill = c1.q0_2(c1.v_2.b)
                    val path = i1.g_2(0)
                    path.y(4.0f, 18.0f)
                    path.x(8.5f, -6.0f)
                    path.w(4.0f, 6.0f)
                    path.G(12.0f)
                    path.m()
                    path.y(13.0f, 6.0f)
                    path.G(12.0f)
                    path.x(8.5f, -6.0f)
                    path.w(13.0f, 6.0f)
                    path.m()
                    i1.e_2.a(builder, path.h, fill)
                    fastForwardIcon = builder.b()
                    t9.a_2.a_3 = fastForwardIcon
                }
                InfoChipRow(fastForwardIcon, speed, composer, 0)
            }
            composer.p(false)
            val storage = info.storage
            // The storage chip is bracketed by its own U/p(false) pair, just like speed.
            composer.U(-945328728)
            if (storage != null) {
                var storageIcon = yb.a_2.c_3
                if (storageIcon == null) {
                    val builder = i1.e_2("Filled.SdStorage", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = i1.i0_2.a
                    val fill = c1.q0_2(c1.v_2.b)
                    val path = i1.g_2(0)
                    path.y(18.0f, 2.0f)
                    path.v(-8.0f)
                    path.w(4.02f, 8.0f)
                    path.w(4.0f, 20.0f)
                    path.q(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    path.v(12.0f)
                    path.q(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    path.w(20.0f, 4.0f)
                    path.q(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    path.m()
                    path.y(12.0f, 8.0f)
                    path.v(-2.0f)
                    path.w(10.0f, 4.0f)
                    path.v(2.0f)
                    path.G(4.0f)
                    path.m()
                    path.y(15.0f, 8.0f)
                    path.v(-2.0f)
                    path.w(13.0f, 4.0f)
                    path.v(2.0f)
                    path.G(4.0f)
                    path.m()
                    path.y(18.0f, 8.0f)
                    path.v(-2.0f)
                    path.w(16.0f, 4.0f)
                    path.v(2.0f)
                    path.G(4.0f)
                    path.m()
                    i1.e_2.a(builder, path.h, fill)
                    storageIcon = builder.b()
                    yb.a_2.c_3 = storageIcon
                }
                InfoChipRow(storageIcon, storage, composer, 0)
            }
            composer.p(false)
            // p(true) pairs with the composer.Y() call at the top of the row.
            composer.p(true)
        }
        // Stores a MultiLambda holding the original changed value, the constant 2 and info.
        val scope = composer.t()
        if (scope != null) {
            scope.d = MultiLambda(changed, 2, info)
        }
    }

    /**
     * Builds an outer box from modifier, passed through c_2.d with 1.0 and tagged with the string
     * player-info-panel. Inside it are a gradient layer of height 150 and a column with padding 32
     * at the sides and 26 at the top, passed through c_2.n with 750.
     */
    @JvmStatic
    fun InfoPanel(title: PlayerTitle, info: PlayerDownloadInfo?, modifier: v0.o_2, composer: j0.p_2, changed: Int) {
        composer.W(686388321)
        // The bits are 4/2 for title, 32/16 for info and 256/128 for modifier. Example: with all
        // three checks false and changed 0, the value is 2 or 16 or 128 = 146, and 146 and 0x93 =
        // 146 matches, so the body can be skipped.
        if (((changed or (if (composer.f(title)) 4 else 2) or (if (composer.h(info)) 32 else 16) or (if (composer.f(modifier)) 256 else 128)) and 0x93) == 146 && composer.B()) {
            composer.O()
        } else {
            val panelModifier = androidx.compose.ui.platform.a_2.a(
                androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                "player-info-panel"
            )
            val boxPolicy = s.o_2.e(v0.b_2.h, false)
            val boxKeyHash = composer.P
            val boxLocals = composer.m()
            val boxMaterialized = v0.a_2.c(composer, panelModifier)
            val constructor = u1.g_2.b
            composer.Y()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.h0()
            }
            val setMeasurePolicy = u1.g_2.f
            j0.d_2.W(composer, boxPolicy, setMeasurePolicy)
            val setLocals = u1.g_2.e
            j0.d_2.W(composer, boxLocals, setLocals)
            val setKeyHash = u1.g_2.g
            if (composer.O || composer.K() != boxKeyHash) {
                hashing.HashUtil.applyCompositeKeyHash(boxKeyHash, composer, boxKeyHash, setKeyHash)
            }
            val setModifier = u1.g_2.d
            j0.d_2.W(composer, boxMaterialized, setModifier)
            val base = v0.l_2.b
            val gradientModifier = androidx.compose.foundation.layout.c_2.f(
                androidx.compose.foundation.layout.c_2.d(base, 1.0f),
                150f
            )
            // Dark scrim fading to transparent behind the text.
            val colors = arrayOfNulls<c1.v_2>(2)
            val scrim = c1.v_2.b(c1.v_2.b, 0.7f)
            colors[0] = c1.v_2(scrim)
            val transparent = c1.v_2.g
            colors[1] = c1.v_2(transparent)
            // The gradient runs from colors[0], which is c1.v_2.b scaled by 0.7, to colors[1],
            // which is c1.v_2.g. It is emitted inside the box before the column.
            s.o_2.a(androidx.compose.foundation.a_2.a(gradientModifier, be.h_2.x(listOf(*colors))), composer, 6)
            val sidePadding = 32f
            val columnModifier = androidx.compose.foundation.layout.c_2.n(
                androidx.compose.foundation.layout.a_2.j(base, sidePadding, 26f, sidePadding, 0.0f, 8),
                750f
            )
            // The column reuses the constructor and the u1.g_2 setters taken for the box; only its
            // policy, locals, key hash and modifier differ.
            val columnPolicy = s.s_2.a(s.i_2.c, v0.b_2.s, composer, 0)
            val columnKeyHash = composer.P
            val columnLocals = composer.m()
            val columnMaterialized = v0.a_2.c(composer, columnModifier)
            composer.Y()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.h0()
            }
            j0.d_2.W(composer, columnPolicy, setMeasurePolicy)
            j0.d_2.W(composer, columnLocals, setLocals)
            if (composer.O || composer.K() != columnKeyHash) {
                hashing.HashUtil.applyCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            j0.d_2.W(composer, columnMaterialized, setModifier)
            // The title uses size 22, colour c1.v_2.d and weight i2.j_2.k. The subtitle uses size
            // 14, subtitleColor and no weight. Both go through shadowedTextStyle, so both carry
            // the same shadow.
            a7.h1_2.b(title.title, null, 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null,
                shadowedTextStyle(pc.j0_2.C(22), c1.v_2.d, i2.j_2.k), composer, 0, 3120, 55294)
            val subtitle = title.subtitle
            composer.U(-1047572922)
            if (subtitle != null) {
                a7.h1_2.b(subtitle, null, 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null,
                    shadowedTextStyle(pc.j0_2.C(14), subtitleColor, null), composer, 0, 3120, 55294)
            }
            composer.p(false)
            // DownloadInfoRow is emitted only when info is non-null, so a null info leaves just
            // the title and the optional subtitle.
            composer.U(-1047567984)
            if (info != null) {
                DownloadInfoRow(info, composer, 0)
            }
            composer.p(false)
            // The two p(true) calls pair with the two composer.Y() calls, closing the column first
            // and then the box.
            composer.p(true)
            composer.p(true)
        }
        // Stores a PanelLambda holding all three arguments, the original changed value and the
        // constant 4.
        val scope = composer.t()
        if (scope != null) {
            scope.d = PanelLambda(title, info, modifier, changed, 4)
        }
    }

    /**
     * Returns a text style that always has a shadow, built from c1.n0_2 with 2 and c1.v_2.b scaled
     * by 0.6. The plain chip styles pass null for both weight and shadow.
     */
    @JvmStatic
    fun shadowedTextStyle(fontSize: Long, color: Long, fontWeight: i2.j_2?): d2.g0_2 {
        val shadow = c1.n0_2(2, c1.v_2.b(c1.v_2.b, 0.6f))
        return d2.g0_2(color, fontSize, fontWeight, 0L, shadow, 0, 0L, 16769016)
    }
}

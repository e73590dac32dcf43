/*
 * Renders one row of the downloads list for a given index: a poster, a column of texts built from
 * the entry's UI model and details, and a row of stop and delete buttons. Everything the row needs
 * comes in through the constructor, so one instance serves every index and only index picks the
 * entry. Control runs straight down through three nested nodes (outer row, column, action row),
 * which are all closed together at the end. Buttons appear only for keys in activeKeys. Their
 * clicks hand the bare entry id to onStop or onDelete, while deleteFailedId and deleting in
 * actions decide the error text and whether delete is enabled.
 */
package app.downloads

import app.ui.toDownloadUiModel
import theme.AppColors
import app.actions.KeyEventHandler
import app.player.KeyEventFocusHandler
import app.player.TextButtonContent
import org.tordelor.torrent.libtorrent.ToggleCard
import app.download.DownloadEntry

/**
 * Implements a four-argument function taking the item scope, the index, the composer and a changed
 * bit mask; items[index] throws if items has no entry at that index.
 */
class DownloadListContent(
    val items: List<DownloadEntry>,
    val actions: DownloadState,
    val activeKeys: ArrayList<String>,
    val itemFocusRequesters: Map<String, a1.s_2>,
    val lastItemKeys: ArrayList<String>,
    val firstFocusRequester: a1.s_2,
    val lastFocusRequester: a1.s_2,
    val onStop: (String) -> Unit,
    val onDelete: (String) -> Unit,
    val scope: j0.z0_2,
) : (t.b_2, Int, j0.p_2, Int) -> Unit {

    override fun invoke(
        itemScope: t.b_2,
        index: Int,
        composer: j0.p_2,
        changed: Int,
    ) {
        // dirty keeps the caller's bits and adds bits for itemScope (4 or 2) and index (32 or 16)
        // only where the caller left them unset. Example: changed = 128 with both checks false
        // gives 128 or 2 or 16 = 146, so the skip test passes if composer.B() is true; with
        // changed = 0 the 128 bit is missing and 146 is never reached.
        var dirty = changed
        if ((changed and 6) == 0) dirty = dirty or (if (composer.f(itemScope)) 4 else 2)
        if ((changed and 48) == 0) dirty = dirty or (if (composer.d(index)) 32 else 16)
        // Inputs unchanged: skip recomposition of this item
        if ((dirty and 147) == 146 && composer.B()) {
            composer.O()
            return
        }
        val entry = items[index]
        // Every composer.U(...) here is matched by a later composer.p(false), and every
        // composer.Y() by a composer.p(true); this group closes at the last line, and any new
        // branch must keep the pairs balanced.
        composer.U(-1625072193)
        val ui = entry.toDownloadUiModel()
        val details = entry.details
        val entryId = entry.id
        val defaultArrangement = s.i_2.a
        val rowArrangement = s.f_2(24f)
        val padding = 16f
        val base = v0.l_2.b
        val paddedModifier = androidx.compose.foundation.layout.a_2.h(base, 0.0f, padding, 1)
        val centerVertically = v0.b_2.q

        // Outer row node
        val rowPolicy = s.v0_2.b(rowArrangement, centerVertically, composer, 6)
        // All three nodes use the same order: call composer.Y(), then composer.l(constructor) when
        // composer.O is true or composer.h0() otherwise, then set policy and locals, set the hash
        // only when composer.O is true or composer.K() differs, and set the modifier last.
        val rowHash = composer.P
        val rowLocals = composer.m()
        val rowModifier = v0.a_2.c(composer, paddedModifier)
        val constructor = u1.g_2.b
        composer.Y()
        if (composer.O) {
            composer.l(constructor)
        } else {
            composer.h0()
        }
        val setMeasurePolicy = u1.g_2.f
        j0.d_2.W(composer, rowPolicy, setMeasurePolicy)
        val setLocals = u1.g_2.e
        j0.d_2.W(composer, rowLocals, setLocals)
        val setHash = u1.g_2.g
        if (composer.O || composer.K() != rowHash) {
            hashing.HashUtil.applyCompositeKeyHash(rowHash, composer, rowHash, setHash)
        }
        val setModifier = u1.g_2.d
        j0.d_2.W(composer, rowModifier, setModifier)
        f7.o_2.a(
            details.posterUrl, null,
            androidx.compose.foundation.layout.c_2.k(base, 112f, 168f),
            composer, 1573296, 1976,
        )

        // Column node with the texts and the action row
        val columnArrangement = s.f_2(8f)
        val weightModifier = s.x0_2.a()
        val columnPolicy = s.s_2.a(columnArrangement, v0.b_2.s, composer, 6)
        val columnHash = composer.P
        val columnLocals = composer.m()
        val columnModifier = v0.a_2.c(composer, weightModifier)
        composer.Y()
        if (composer.O) {
            composer.l(constructor)
        } else {
            composer.h0()
        }
        j0.d_2.W(composer, columnPolicy, setMeasurePolicy)
        j0.d_2.W(composer, columnLocals, setLocals)
        if (composer.O || composer.K() != columnHash) {
            hashing.HashUtil.applyCompositeKeyHash(columnHash, composer, columnHash, setHash)
        }
        j0.d_2.W(composer, columnModifier, setModifier)
        a7.h1_2.b(
            details.title, null, 0L, pc.j0_2.C(26), null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
            composer, 3072, 0, 131062,
        )
        val size = ui.size
        // Each nullable ui field gets its own composer.U group, opened before the null check and
        // closed after it, so the group exists whether or not the text is emitted.
        composer.U(2037574621)
        if (size != null) {
            a7.h1_2.b(size, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        }
        composer.p(false)
        val secondaryColor = AppColors.Secondary
        a7.h1_2.b(
            "Докачка после выхода",
            null, secondaryColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066,
        )
        val speed = ui.speed
        composer.U(2037579162)
        if (speed != null) {
            a7.h1_2.b(speed, null, secondaryColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
        }
        composer.p(false)
        a7.h1_2.b(ui.status, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        val progress = ui.progress
        composer.U(2037583665)
        val empty = j0.l_2.a
        if (progress != null) {
            // The provider lambda captures fraction and is rebuilt and passed to composer.e0 only
            // when composer.c(fraction) is true or composer.K() returns empty; otherwise the
            // earlier lambda is used.
            val fraction = progress.toFloat()
            composer.U(1272300248)
            val fractionChanged = composer.c(fraction)
            var progressProvider = composer.K()
            if (fractionChanged || progressProvider === empty) {
                progressProvider = { fraction }
                composer.e0(progressProvider)
            }
            composer.p(false)
            // The tag embeds the entry id, so id 42 gives download-progress-42.
            g0.f0_2.c(
                progressProvider as () -> Float,
                androidx.compose.ui.platform.a_2.a(
                    androidx.compose.foundation.layout.c_2.d(base, 1.0f),
                    "download-progress-$entryId",
                ),
                0L, 0L, 0, 0.0f, null, composer, 0, 124,
            )
        }
        composer.p(false)
        val eta = ui.eta
        composer.U(2037594042)
        if (eta != null) {
            a7.h1_2.b(eta, null, secondaryColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
        }
        composer.p(false)
        val lastError = ui.lastError
        composer.U(2037596733)
        if (lastError != null) {
            a7.h1_2.b(lastError, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        }
        composer.p(false)
        composer.U(2037598167)
        // Only the entry whose id equals actions.deleteFailedId shows this text;
        // DownloadStateUpdater resets deleteFailedId to null once that id leaves the list.
        if (actions.deleteFailedId == entryId) {
            a7.h1_2.b(
                "Не удалось удалить — попробуйте позже",
                null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070,
            )
        }
        composer.p(false)

        // Row node with the action buttons
        val actionsPolicy = s.v0_2.b(s.f_2(padding), centerVertically, composer, 6)
        val actionsHash = composer.P
        val actionsLocals = composer.m()
        val actionsModifier = v0.a_2.c(composer, base)
        composer.Y()
        if (composer.O) {
            composer.l(constructor)
        } else {
            composer.h0()
        }
        j0.d_2.W(composer, actionsPolicy, setMeasurePolicy)
        j0.d_2.W(composer, actionsLocals, setLocals)
        if (composer.O || composer.K() != actionsHash) {
            hashing.HashUtil.applyCompositeKeyHash(actionsHash, composer, actionsHash, setHash)
        }
        j0.d_2.W(composer, actionsModifier, setModifier)
        composer.U(1272320579)
        // Each pair yields a key of the form entry id, colon, action id, so entry a7 gives a7:stop
        // and a7:delete; a button is emitted only when activeKeys contains that key.
        for ((id, label) in listOf(
            Pair("stop", "Остановить"),
            Pair("delete", "Удалить"),
        )) {
            val key = "$entryId:$id"
            composer.U(1272326036)
            if (activeKeys.contains(key)) {
                // Stop is always enabled; delete is enabled only while actions.deleting is null.
                val isEnabled = id == "stop" || actions.deleting == null
                // Only the key equal to e9.n_2.t0(lastItemKeys) also gets firstFocusRequester;
                // every other key chains base.
                val focusModifier = androidx.compose.ui.focus.a_2.b(base, itemFocusRequesters.getValue(key) as a1.s_2)
                    .i(
                        if (key == lastItemKeys.firstOrNull()) {
                            androidx.compose.ui.focus.a_2.b(base, firstFocusRequester)
                        } else {
                            base
                        }
                    )
                composer.U(1272354365)
                val lastRequester = lastFocusRequester
                val requesterChanged = composer.f(lastRequester)
                // KeyEventFocusHandler is rebuilt only when composer.f(lastRequester) is true or
                // composer.K() returns empty; the key handler below follows the same rule based on
                // key.
                var focusHandler = composer.K()
                if (requesterChanged || focusHandler === empty) {
                    focusHandler = KeyEventFocusHandler(lastRequester, 1)
                    composer.e0(focusHandler)
                }
                composer.p(false)
                val focusHandledModifier = androidx.compose.ui.focus.a_2.a(focusModifier, focusHandler as (Any?) -> Unit)
                composer.U(1272356885)
                val keyChanged = composer.f(key)
                var keyHandler = composer.K()
                if (keyChanged || keyHandler === empty) {
                    keyHandler = KeyEventHandler(key, 3, scope)
                    composer.e0(keyHandler)
                }
                composer.p(false)
                val buttonModifier = androidx.compose.ui.focus.a_2.d(focusHandledModifier, keyHandler as (Any?) -> Unit)
                composer.U(1272328770)
                val idChanged = composer.f(id)
                val stop = onStop
                // The non-short-circuit or means every check runs for id, onStop, entry and
                // onDelete, even after one of them returns true; the click lambda is rebuilt when
                // any of them does.
                val partlyChanged = idChanged or composer.f(stop) or composer.h(entry)
                val delete = onDelete
                val anyChanged = partlyChanged or composer.f(delete)
                var onClick = composer.K()
                if (anyChanged || onClick === empty) {
                    // Passes entry.id rather than the composite key, so for a7:delete onDelete
                    // receives a7.
                    val click: () -> Unit = {
                        when (id) {
                            "stop" -> stop(entry.id)
                            "delete" -> delete(entry.id)
                        }
                    }
                    onClick = click
                    composer.e0(onClick)
                }
                composer.p(false)
                ToggleCard(
                    onClick as () -> Unit,
                    buttonModifier,
                    isEnabled,
                    null,
                    r0.c_2.c(-730918350, TextButtonContent(label, 2), composer),
                    composer, 0, 4084,
                )
            }
            composer.p(false)
        }
        // Closes, in order, the group opened before the loop, then the action row, column and
        // outer row nodes, then the item group opened at the top.
        composer.p(false)
        composer.p(true)
        composer.p(true)
        composer.p(true)
        composer.p(false)
    }
}

/*
 * Supplies content for several lazy lists and, for one kind, a piece predicate. A list kind is
 * invoked with a LazyListScope and registers list.size items. Each item gets a key from a key
 * selector, a content type, and a LazyListItem built from the same values with a matching item
 * kind. That LazyListItem renders the entry at an index. The predicate kind receives a piece index
 * and returns whether that piece is kept.
 */
package app.actions

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import account.SectionCatalogUiState
import app.anime.CatalogFilters
import app.lists.KeySelectors
import app.player.PlayerKeySelectors
import app.player.KeyedRetryLoader as RowFocus
import org.tordelor.torrent.libtorrent.PieceBitfield

/**
 * Content of several lazy lists, selected by [kind]; kind 5 instead tells whether a piece is kept.
 */
class LazyListContent private constructor(
  val kind: Int,
  val first: Any?,
  val second: Any?,
  val third: Any?,
  val fourth: Any?,
  val fifth: Any?
) : (Any?) -> Any? {

  /**
   * Builds the predicate kind; the bitfield, the pending range and the three piece sets fill first
   * to fifth.
   */
  constructor(
    unused: Set<Int>,
    bitfield: PieceBitfield,
    pending: IntRange?,
    planned: HashSet<Int>,
    sustained: Set<Int>,
    complete: Set<Int>
  ) : this(5, bitfield, pending, planned, sustained, complete)

  /**
   * Keeps the arguments in their given order, with the list first.
   */
  constructor(list: List<*>, second: Any?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) :
    this(kind, list, second, third, fourth, fifth)

  /**
   * Stores the callback in fourth and the focus in fifth, which is the order kinds 3 and 4 read
   * them in.
   */
  constructor(list: List<*>, text: String, third: Any?, focus: RowFocus, callback: (Any?, Any?) -> Any?, kind: Int) :
    this(kind, list, text, third, callback, focus)

  override fun invoke(arg: Any?): Any? {
    when (kind) {
      0 -> {
        val list = first as List<*>
        val focusedId = second as MutableState<*>
        val focusRequester = third as FocusRequester
        val onOpen = fourth as (Any?, Any?) -> Any?
        val context = fifth as Context
        val scope = arg as LazyListScope
        val keySelector = KeySelectors(10)
        val size = list.size
        val key = { index: Int -> keySelector(list[index]) }
        val contentType = LazyListItemType(0, list)
        // Item kind 0 gets the same list, focus state, requester, open callback and context as
        // this kind, so every row reads from the list the item count came from.
        val content = ListItemContent(list, focusedId, focusRequester, onOpen, context, 0)
        val itemContent = composableLambdaInstance(-632812321, true, content)
        scope.items(
          size,
          key,
          contentType,
          { index -> itemContent.invoke(this, index, currentComposer, 0) }
        )
      }
      1 -> {
        val list = first as List<*>
        val text = second as String
        val focus = third as RowFocus
        val values = fourth as Map<*, *>
        val callback = fifth as (Any?) -> Any?
        val scope = arg as LazyListScope
        val keySelector = PlayerKeySelectors(10)
        val size = list.size
        val key = { index: Int -> keySelector(list[index]) }
        val contentType = LazyListItemType(4, list)
        // Item kind 1 renders with the text, the row focus, the value map and the callback.
        val content = ListItemContent(list, text, focus, values, callback, 1)
        val itemContent = composableLambdaInstance(-632812321, true, content)
        scope.items(
          size,
          key,
          contentType,
          { index -> itemContent.invoke(this, index, currentComposer, 0) }
        )
      }
      2 -> {
        val list = first as ArrayList<*>
        val focusedId = second as MutableState<*>
        val focusRequester = third as FocusRequester
        val menu = fourth as SectionCatalogUiState
        val actions = fifth as CatalogFilters
        val scope = arg as LazyListScope
        val keySelector = keys.KeySelectors('\u0000', 16)
        val size = list.size
        val key = { index: Int -> keySelector(list[index]) }
        val contentType = LazyListItemType(1, list)
        // Item kind 2 receives the menu and the content actions along with the focus state and
        // requester.
        val content = ListItemContent(list, focusedId, focusRequester, menu, actions, 2)
        val itemContent = composableLambdaInstance(-1091073711, true, content)
        scope.items(
          size,
          key,
          contentType,
          { index -> itemContent.invoke(this, index, currentComposer, 0) }
        )
      }
      3 -> {
        val list = first as List<*>
        val text = second as String
        val selected = third as String
        // Focus comes from fifth and the callback from fourth, matching the constructor that takes
        // a RowFocus.
        val focus = fifth as RowFocus
        val callback = fourth as (Any?, Any?) -> Any?
        val scope = arg as LazyListScope
        val keySelector = PlayerKeySelectors(13)
        val size = list.size
        val key = { index: Int -> keySelector(list[index]) }
        val contentType = LazyListItemType(8, list)
        val content = ListItemContent(list, text, selected, focus, callback, 3)
        val itemContent = composableLambdaInstance(-632812321, true, content)
        scope.items(
          size,
          key,
          contentType,
          { index -> itemContent.invoke(this, index, currentComposer, 0) }
        )
      }
      4 -> {
        val list = first as List<*>
        val text = second as String
        val focusRequester = third as FocusRequester
        val focus = fifth as RowFocus
        val callback = fourth as (Any?, Any?) -> Any?
        val scope = arg as LazyListScope
        val keySelector = keys.KeySelectors('\u0000', 19)
        val size = list.size
        val key = { index: Int -> keySelector(list[index]) }
        val contentType = LazyListItemType(11, list)
        val content = ListItemContent(list, text, focusRequester, focus, callback, 4)
        val itemContent = composableLambdaInstance(-1091073711, true, content)
        scope.items(
          size,
          key,
          contentType,
          { index -> itemContent.invoke(this, index, currentComposer, 0) }
        )
      }
      else -> {
        val bitfield = first as PieceBitfield
        val pending = second as IntRange?
        val planned = third as HashSet<*>
        val sustained = fourth as Set<*>
        val complete = fifth as Set<*>
        val piece = arg as Int
        // A piece is kept when it is wanted, inside the pending range or planned, or when it is
        // revoked but still sustained or complete. For example, with pending 5..9, piece 7 is
        // kept, and a revoked piece 12 is kept only if it is in sustained or complete.
        return bitfield.isWanted(piece) || pending != null && piece in pending || planned.contains(piece) ||
          bitfield.isRevoked(piece) && (sustained.contains(piece) || complete.contains(piece))
      }
    }
    // List kinds return Unit after registering their items.
    return Unit
  }
}

/*
 * Key function of the tracks panel's entry list (app.player.LazyListContent, kind 6): an entry of
 * the open section is keyed by the section of the panel's cursor and the entry, as a string, so
 * every entry of a section keeps its own key and the keys of two sections never meet.
 */
package lambdas

import app.player.PanelCursor

/** `(Any?) -> Any` key of an entry; [kind] is the number the build gave it, [cursor] the panel's cursor. */
class MultiLambda(val kind: Int, val cursor: PanelCursor) : (Any?) -> Any {
    override fun invoke(item: Any?): Any = "${cursor.section}/$item"
}

/*
 * Work the home screen runs as suspend calls from merged lambdas. collect (OneArgLambda's default
 * kind, invoked with the caller's continuation) reads the store's items and appends to the list
 * each one not yet in the seen set, so a row never shows an item twice.
 */
package home

import items.ItemStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object HomeTasks {
    private suspend fun collectInto(store: ItemStore, items: ArrayList<*>, seen: LinkedHashSet<*>) {
        @Suppress("UNCHECKED_CAST")
        val list = items as ArrayList<Any?>
        @Suppress("UNCHECKED_CAST")
        val keys = seen as LinkedHashSet<Any?>
        for (item in store.items()) {
            if (keys.add(item)) list.add(item)
        }
    }

    /** Runs the collection with the caller's continuation; COROUTINE_SUSPENDED when it suspends. */
    fun collect(store: ItemStore, items: ArrayList<*>, seen: LinkedHashSet<*>, continuation: Continuation<*>): Any? {
        @Suppress("UNCHECKED_CAST")
        val block: suspend () -> Unit = { collectInto(store, items, seen) }
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
    }
}

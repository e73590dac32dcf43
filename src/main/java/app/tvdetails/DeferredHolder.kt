/*
 * Something that carries a deferred result others wait for. SuspendCall's kind 1 joins it, so a
 * step can wait until the holder's work has finished without taking its value.
 */
package app.tvdetails

import kotlinx.coroutines.Deferred

interface DeferredHolder {
    val deferred: Deferred<*>
}

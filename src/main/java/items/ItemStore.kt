/*
 * Where the home screen's rows get their items from; HomeTasks.collect reads it.
 */
package items

fun interface ItemStore {
    suspend fun items(): List<Any?>
}

/*
 * Runs an action over a list of items and splits the items by its answer: those it succeeded for
 * and those it failed for, in their original order. A failing item does not stop the others;
 * NextEpisodeForgetter counts the succeeded part as the pieces it forgot.
 */
package outcome

object Outcomes {
    class Partition<T>(val succeeded: List<T>, val failed: List<T>)

    fun <T> partition(action: (T) -> Boolean, items: List<T>): Partition<T> {
        val succeeded = ArrayList<T>()
        val failed = ArrayList<T>()
        for (item in items) {
            if (action(item)) succeeded.add(item) else failed.add(item)
        }
        return Partition(succeeded, failed)
    }
}

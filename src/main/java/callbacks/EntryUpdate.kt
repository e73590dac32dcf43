/*
 * The remapping setPunchState hands to computeIfPresent (through ComputeAdapter) for a registry
 * entry: the entry is updated with [action] when it still belongs to [lease]. kind tags the call
 * site as in the other merged lambdas.
 */
package callbacks

import cache.AdvanceLease
import cache.RegistryEntry

class EntryUpdate(
    private val lease: AdvanceLease,
    val kind: Int,
    private val action: () -> Unit,
) : (Any, Any) -> Any? {
    override fun invoke(key: Any, entry: Any): Any? = (entry as RegistryEntry).updated(lease, action)
}

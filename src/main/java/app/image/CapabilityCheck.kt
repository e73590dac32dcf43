/*
 * The lazily taken answer of AheadPreparationAvailability.lazyState: whether the capability's
 * probe (ZeroedBuffer.buffer, the engine's memory-only storage check) says yes. This was kind 10
 * of SwitchTask; it lives here because SwitchTask also holds copies of Coil's and
 * kotlinx.serialization's internal code that can't be built.
 */
package app.image

import app.tvdetails.AheadPreparationAvailability

class CapabilityCheck(@JvmField val payload: Any?) : Function0<Any?> {

    override fun invoke(): Any? {
                val capabilityHolder = payload as AheadPreparationAvailability
                val checkFunction = capabilityHolder.capability.buffer
                // A LinkageError or SecurityException thrown by the check counts as false; any
                // other exception propagates to the caller.
                val check: Boolean = try {
                    (checkFunction.invoke() as Boolean)
                } catch (ignored: LinkageError) {
                    false
                } catch (ignored: SecurityException) {
                    false
                }

                return check
    }
}

/*
 * Where a RequestThrottle's permits come from. The throttle keeps it as its seed;
 * PreparationLoanCoordinator builds its throttle with one.
 */
package permits

import kotlinx.coroutines.CoroutineScope

interface PermitSource : CoroutineScope

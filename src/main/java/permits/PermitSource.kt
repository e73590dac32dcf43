/*
 * Where a RequestThrottle's permits come from. The throttle keeps it as its seed;
 * PreparationLoanCoordinator builds its throttle with one.
 */
package permits

interface PermitSource

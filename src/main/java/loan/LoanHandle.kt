/*
 * What PreparationLoanCoordinator.acquire hands back for a granted change: the grant it stands
 * for. The caller gives it back through release once it knows whether the change landed.
 */
package loan

class LoanHandle(val target: Any)

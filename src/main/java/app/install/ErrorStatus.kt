/*
 * Error connection state holding its brake kind and optional retry action.
 */
package app.install

data class ErrorStatus(val kind: BrakeAction, val retryAction: InstallState?) : ConnectionState {
    override fun toString(): String = "Error(kind=$kind, retryAction=$retryAction)"
}

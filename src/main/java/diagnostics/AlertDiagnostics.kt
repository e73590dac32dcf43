/*
 * Diagnostics of the alerts a stream session receives, when they are kept.
 */
package diagnostics

interface AlertDiagnostics

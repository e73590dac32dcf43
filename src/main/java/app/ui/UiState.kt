/*
 * The UI state a stream session reports to.
 */
package app.ui

interface UiState

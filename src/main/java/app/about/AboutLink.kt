/*
 * One link of the About screen: the id the screen keeps as the focused link (KeyEventHandler kind
 * 1 records it when the link takes focus) and the address TaskRunnable kind 0 opens, pointing the
 * viewer to the QR code when no app can open it.
 */
package app.about

data class AboutLink(val id: String, val url: String)

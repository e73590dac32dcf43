/*
 * One button of a DiskScreens dialog: its label, the detail lines shown under the buttons while it
 * is selected, and what pressing it does. DiskScreens.showItem draws it.
 */
package app.player

class ActionItem(val text: String, val items: List<String>, val onClick: () -> Unit)

/*
 * What DiskScreens.showDialog draws: a title, the paragraphs under it and one button per action.
 * showDiskPrompt builds one for each of its dialogs.
 */
package app.player

class DiskDialog(val title: String, val paragraphs: List<String>, val items: List<ActionItem>)

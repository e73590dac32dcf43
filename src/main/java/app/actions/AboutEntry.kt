/*
 * The rows of the about list: a section header with its title and detail, or the entry of one
 * open-source component whose licence the list opens. ListItemContent draws them (variant 0) and
 * KeySelectors kind 10 keys them.
 */
package app.actions

import license.LicenseComponent

/** One row of the about list. */
sealed interface AboutEntry

/** A header row: [title] and [detail] are shown joined by a middle dot. */
data class AboutSection(val title: String, val detail: String) : AboutEntry

/** The row of one open-source component, [library] as the licence assets describe it. */
data class AboutLibraryEntry(val library: LicenseComponent) : AboutEntry

/*
 * Holds the next content item as a pending ClientSession state; equality and hash depend only on
 * that item, so two pending states for one item are equal.
 */
package app.tvdetails

import app.anime.ContentItem

class PendingNextContent(
    val nextContent: ContentItem
) : ClientSession {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PendingNextContent) return false
        if (nextContent != other.nextContent) return false
        return true
    }

    override fun hashCode(): Int {
        return nextContent.hashCode()
    }

    override fun toString(): String {
        return "Pending(nextContent=$nextContent)"
    }
}

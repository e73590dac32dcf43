/*
 * Status reason for a license group, keyed as "group:" plus the license; size affects only
 * equality, hashing and toString.
 */
package app.actions

public data class GroupItem(
    public val license: String,
    public val size: Int,
) : StatusReason {
    public override val key: String = "group:$license"

    public override fun toString(): String {
        return "Group(license=$license, size=$size)"
    }
}

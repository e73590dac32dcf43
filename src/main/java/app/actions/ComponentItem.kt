/*
 * Status reason for one license component, keyed by the component's id as read at construction.
 */
package app.actions

import license.LicenseComponent

public data class ComponentItem(
    val component: LicenseComponent,
) : StatusReason {
    override val key: String = component.id

    public override fun toString(): String {
        return "Component(component=$component)"
    }
}

/*
 * Whether a memory request fits what is left (Within) or needs pieces released first (Binding);
 * PressureState.planRelease puts it in a ReleasePlan.
 */
package app.cache3

enum class ReleaseState {
    Within,
    Binding,
}

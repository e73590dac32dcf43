/*
 * An outcome whose kind is always "none", with a reason.
 */
package app.cache3

data class None(override val why: String) : Outcome {
    override val kind: String
        get() = "none"
}

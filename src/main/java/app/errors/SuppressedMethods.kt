/*
 * Reflectively finds, once on first use, Throwable's public addSuppressed method that takes one
 * Throwable; the field stays null if no such method exists.
 */
package app.errors

import java.lang.reflect.Method

object SuppressedMethods {
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        addSuppressedMethod = methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
        // getSuppressed is looked up as well, but the result is not stored.
        methods.firstOrNull { it.name == "getSuppressed" }
    }
}

/*
 * Derives every subclass's text and hash code from its simple class name alone.
 */
package app.raldenor

public abstract class NamedType {
    final override fun hashCode(): Int = this.toString().hashCode()
    final override fun toString(): String = this::class.simpleName!!
}

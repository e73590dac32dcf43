/*
 * Adds two Ints as a function object, and sums wrap on overflow.
 */
package app.cache2

internal object IntPlusFunction : (Int, Int) -> Int {
    override fun invoke(p1: Int, p2: Int) = p1 + p2
}

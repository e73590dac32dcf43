/*
 * A source of the current value of some state; calling it gives the value now (the stream
 * session reads its storage snapshot this way).
 */
package reactive

fun interface StateSource<T> {
    operator fun invoke(): T
}

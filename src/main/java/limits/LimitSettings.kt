/*
 * The cache limits a stream session is built with: the hard cap on its bytes.
 */
package limits

interface LimitSettings {
    val hardCap: Long
}

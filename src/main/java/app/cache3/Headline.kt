/*
 * Which headline the cache-limit prompt shows (Ask, Notice): the budget, the device, or a neutral one.
 */
package app.cache3

enum class Headline {
    Budget,
    Device,
    Neutral,
}

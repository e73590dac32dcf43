/*
 * Whether a series is still airing. Series carries it; the year span shows "2020–..." for an
 * ongoing series with no end year.
 */
package app.anime

enum class SeriesStatus {
    ONGOING,
    FINISHED,
}

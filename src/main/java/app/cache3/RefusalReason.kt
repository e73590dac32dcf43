/*
 * Why a selection is refused for caching (Refused): no room, another show, or unknown.
 */
package app.cache3

enum class RefusalReason {
    NoRoom,
    OtherShow,
    Unknown,
}

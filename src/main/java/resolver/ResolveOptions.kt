/*
 * How PlaylistResolver picks among a master playlist's variants: the tallest picture allowed
 * (0 for no limit).
 */
package resolver

class ResolveOptions(val maxHeight: Int)

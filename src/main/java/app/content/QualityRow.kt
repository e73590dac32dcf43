/*
 * Pairs one quality with an untyped list of its sources.
 */
package app.content

public data class QualityRow(val quality: Quality, val sources: ArrayList<*>)

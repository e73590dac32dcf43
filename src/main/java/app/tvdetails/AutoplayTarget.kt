/*
 * Pairs a content slug with its ContentType; equality uses both fields.
 */
package app.tvdetails

import app.anime.ContentType

data class AutoplayTarget(val slug: String, val type: ContentType)

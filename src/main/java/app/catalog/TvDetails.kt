/*
 * The title an HLS stream is being loaded for. TimedValue stamps it with the time the load began,
 * and TvDetailsViewModel keeps that pair as hlsState while the load runs.
 */
package app.catalog

import app.anime.ContentItem

class TvDetails(val item: ContentItem)

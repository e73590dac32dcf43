/*
 * A repository over the content API: ContentListLoader and SourceLoader reach the endpoints
 * through its api, and DetailFetcher is the one that also resolves a slug to its detail model.
 */
package app.content3

import app.network.api.ContentApi

interface ContentRepository {
    val api: ContentApi
}

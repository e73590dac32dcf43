/*
 * Exposes a content API client to fetch helpers through api.
 */
package app.content3

import app.network.api.ContentApi

class ContentRepository2(
    val api: ContentApi,
)

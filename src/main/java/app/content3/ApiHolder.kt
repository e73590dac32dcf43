/*
 * Wraps a ContentApi instance in a read-only property for passing around.
 */
package app.content3

import app.network.api.ContentApi

class ApiHolder(val api: ContentApi)

/*
 * The failure of a request the server refused for the viewer's region (403 with the error code
 * GEO_BLOCKED); mapGeoBlocked makes it from the refused request, carrying the server's message.
 */
package failures

class GeoBlockedException(message: String?) : Exception(message)

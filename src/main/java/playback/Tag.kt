/*
 * Marks a stream or source-list request of ContentApi (Retrofit's @Tag, read back with
 * Request.tag(Tag::class.java)): the request a playback screen makes for one title or episode.
 * The playback request types the stream loaders pass implement it.
 */
package playback

interface Tag

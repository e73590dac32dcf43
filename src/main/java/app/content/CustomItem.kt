/*
 * The HLS entry of the source list, beside the torrent candidates: it carries the HLS stream it
 * plays (null while there is none, and then the entry is left out of the list).
 */
package app.content

import app.anime.HlsStream

class CustomItem(val stream: HlsStream?) : ItemBase

package app.tvdetails

import app.anime.StreamInfo

/** Outcome carrying the stream [info] that is available for playback. */
internal data class Available(val info: StreamInfo) : ResolveOutcome

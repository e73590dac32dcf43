/*
 * The result families of the details screen's loading and play preparation, as the classes beside
 * it implement them: LoadResult (a candidate load: Fresh, Selected, Failed), FiltersResponseCompanion
 * (what a playback preparation returns: Fresh, FileMetadata; PlaybackPreparer, PlaybackStarter and
 * PlaybackLoader hand it back), ResolveOutcome (a stream lookup: Available, Prohibited), SeasonState
 * (AwaitingSeason) and SourceState (SelectingSource). Each is matched by its classes with `is`.
 */
package app.tvdetails

interface LoadResult

interface FiltersResponseCompanion

interface ResolveOutcome

interface SeasonState

interface SourceState

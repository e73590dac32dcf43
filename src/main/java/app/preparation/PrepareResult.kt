/*
 * The end of one source preparation: a chosen candidate (SelectedCandidate), a failure with the
 * rejections gathered on the way (Failed), or a stop of the engine (PreparationStopped). The
 * details screen's SourceAvailabilityCheck judges it.
 */
package app.preparation

interface PrepareResult

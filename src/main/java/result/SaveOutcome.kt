/*
 * How a stream session's save at close went (TorrentSession.closeAndSave): all saved, saved in
 * part, or failed.
 */
package result

enum class SaveOutcome {
    Saved,
    Partial,
    Failed,
}

/*
 * What a deletion of a torrent's directory removes (StorageBinding.entry): the whole torrent
 * (Removal, which marks the receipt dirty), its data for a fresh start (Reset), or only its
 * metadata (MetadataOnly).
 */
package app.storage2

enum class DeletionKind {
    Removal,
    Reset,
    MetadataOnly,
}

/*
 * Contract for anything that reports an AcceptedManifestState, which may be null.
 */
package app.manifest;

public interface ManifestStateSource {
    AcceptedManifestState getState();
}

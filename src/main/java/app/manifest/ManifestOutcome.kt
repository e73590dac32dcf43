/*
 * What ManifestVerifier.verify returns: VerifiedManifest with the parsed manifest, or
 * RejectedOutcome with the reason the envelope or payload was refused.
 */
package app.manifest

interface ManifestOutcome

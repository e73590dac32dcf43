/*
 * Where a probe's payload comes from: the bytes themselves (BytesPayload) or a probe answer (SourceHolder).
 */
package app.cache3

interface PayloadSource

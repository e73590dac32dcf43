/*
 * A SourceResult that carries only a source's identifier string.
 */
package app.preparation

class SourceIdentity(val sourceId: String) : SourceResult

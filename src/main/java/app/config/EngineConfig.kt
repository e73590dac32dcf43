/*
 * The engine configuration a stream session reads its reserve from.
 */
package app.config

interface EngineConfig {
    val reserveBytes: Long
}

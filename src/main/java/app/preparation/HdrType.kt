/*
 * Which HDR a source's video can be played in on this device, as SourceUtils.hdrType decides from
 * the declared format and DeviceCodecSupport: HDR10, the format's own (native) HDR, or unknown.
 */
package app.preparation

enum class HdrType {
    Unknown,
    Hdr10,
    Native,
}

/*
 * Why the device can't play a candidate's video track (UnsupportedState), in the order
 * MediaUtils.checkVideoSupport tests them.
 */
package app.preparation

enum class UnsupportedReason {
    NoVideoTrack,
    DolbyVisionProfileUnknown,
    NoDecoderForCodec,
    FormatRejectedByDecoder,
    DolbyVisionProfile5WithoutDecoder,
}

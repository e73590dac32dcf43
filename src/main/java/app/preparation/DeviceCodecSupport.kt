/*
 * Checks whether the device has a decoder that can play a given format. A format whose `o` is null
 * is reported as unsupported without any query being made. The decoder snapshot is built only the
 * first time it is read.
 */
package app.preparation

import android.content.Context
import androidx.media3.common.Format
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import nb.LogLevel
import org.tordelor.common.platform.Platform

/**
 * Проверка декодеров устройства для конкретных форматов.
 */
class DeviceCodecSupport(private val context: Context) {
    /** Снимок декодеров, вычисляется при первом обращении. */
    val snapshot: DecoderSnapshot by lazy { DecoderSnapshot() }

    /** Декодер для уже распарсенного [format] по его mime. */
    fun supportsFormat(format: Format): Boolean =
        format.sampleMimeType?.let { mime -> supportsMimeType(mime, format) } ?: false

    /** Есть ли на устройстве декодер для [decoderMimeType], поддерживающий [format]. */
    fun supportsMimeType(decoderMimeType: String, format: Format): Boolean = try {
        // `any` stops at the first decoder that accepts the format. An empty decoder list gives
        // false.
        MediaCodecUtil.getDecoderInfos(decoderMimeType, false, false).any { decoder -> decoder.isFormatSupported(format) }
    } catch (exception: MediaCodecUtil.DecoderQueryException) {
        // Опрос не удался — считаем, что подходящего декодера нет.
        Platform.current().log(LogLevel.Warn, "DeviceCodecs", "Опрос декодеров для $decoderMimeType не удался", exception)
        false
    }

    private companion object
}

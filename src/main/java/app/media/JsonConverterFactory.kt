/*
 * Builds converters for a requested reflected type by looking up its serializer in the format's
 * serializers module and wrapping it with the shared serializer; only the converter from a also
 * gets the ClickHandler config.
 */
package app.media

import app.io.AlertListenerChain
import app.request.ClickHandler
import app.tasks.FormatSerializer
import ce.m_2
import ce.n_2
import ce.v0_2
import java.lang.reflect.Type
import kotlinx.serialization.json.c_2
import kotlinx.serialization.serializer

class JsonConverterFactory(
    private val config: ClickHandler,
    private val json: FormatSerializer,
) : m_2() {

    override fun a(
        type: Type,
        annotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: v0_2,
    ): n_2 {
        // The cast throws ClassCastException for any other format type, and serializer(type)
        // throws when the type has no serializer.
        val serializer = (json.format as c_2).serializersModule.serializer(type)
        return ComponentHolder(config, serializer, json)
    }

    override fun b(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: v0_2,
    ): n_2 {
        val serializer = (json.format as c_2).serializersModule.serializer(type)
        return AlertListenerChain(serializer, json)
    }
}

/*
 * Text format contract: encodes with an ObjectSerializer, decodes with a DownloadStatus, and
 * exposes its SerialModule.
 */
package serialization;

import serialization.modules.SerialModule;

public interface StringFormat {
    public abstract SerialModule getSerializersModule();

    public abstract Object decodeFromString(DownloadStatus deserializer, String str);

    public abstract String encodeToString(ObjectSerializer serializer, Object value);
}

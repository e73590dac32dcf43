/*
 * Contract for writing a value: serialize sends it to an Encoder, and getDescriptor describes the
 * structure written.
 */
package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

/**
 * The main purpose of [ObjectSerializer] is to define how complex objects are serialized.
 */
public interface ObjectSerializer {

    public abstract SerialDescriptor getDescriptor();

    public abstract void serialize(Encoder encoder, Object value);
}

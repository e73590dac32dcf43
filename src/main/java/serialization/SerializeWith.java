/*
 * Runtime-retained annotation naming a serializer class for reflective lookup, defaulting to
 * KSerializer.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlinx.serialization.KSerializer;

/**
 * Names the serializer class to use; {@link KSerializer} by default.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeWith {
  Class with() default KSerializer.class;
}

/*
 * Computes one of three values for an x0_2 owner, selected by kind. Kind 0 gives its child
 * serializers, kind 1 gives the descriptors of its type-parameter serializers, and any other kind
 * gives a value built by v0_2.e from the owner's descriptor array.
 */
package app.serialization;

import java.util.ArrayList;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

import app.serialization.v0_2;
import app.serialization.x0_2;

public final class DescriptorLazy implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final x0_2 owner;

    public DescriptorLazy(x0_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        KSerializer[] serializers;

        switch (kind) {
            case 0: {
                SerializerWithChildren binding = owner.b;

                // Falls back to v0_2.b when the owner has no binding or when the binding returns
                // null.
                if (binding == null || (serializers = binding.childSerializers()) == null) {
                    serializers = v0_2.b;
                }

                return serializers;
            }

            case 1: {
                SerializerWithChildren binding = owner.b;
                // types stays null when there is no binding or no type-parameter serializers, and
                // v0_2.c then receives null rather than an empty list.
                ArrayList types = null;
                serializers = null;

                if (binding != null) {
                    serializers = binding.typeParametersSerializers();

                    if (serializers != null) {
                        // Sized to the serializer count, because exactly one descriptor is added
                        // per serializer.
                        types = new ArrayList(serializers.length);

                        for (KSerializer serializer : serializers) {
                            types.add(serializer.getDescriptor());
                        }
                    }
                }

                return v0_2.c(types);
            }

            default: {
                x0_2 owner = this.owner;
                // Any kind other than 0 or 1 ends up here. owner.j is read through d9.h_2.getValue
                // and cast to a descriptor array.
                return v0_2.e(owner, (SerialDescriptor[]) ((kotlin.Lazy) owner.j).getValue());
            }
        }
    }
}

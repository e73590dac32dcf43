/*
 * Signals an unknown field index; HashUtil.concat builds the message from the index and the text.
 */
package serialization;

import hashing.HashUtil;

public final class UnknownFieldException extends CeilingLift {
    public UnknownFieldException(int index) {
        super(HashUtil.concat(index, "An unknown field for index "));
    }
}

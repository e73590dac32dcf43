/*
 * Exposes a set of elements through one raw, untyped accessor.
 */
package app.serialization;

import java.util.Set;

public interface SetProvider {
    Set getElements();
}

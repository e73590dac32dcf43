/*
 * ClickHandler value holding the set of piece numbers that are holes.
 */
package app.cache3;

import java.util.HashSet;

/** The pieces that are holes. */
public record HoleSet(
    HashSet pieces
) implements ClickHandler {

    @Override
    public String toString() {
        return "Holes(pieces=" + pieces + ")";
    }
}

/*
 * A stateless SourceResult, with INSTANCE as the shared object and equality identity-based.
 */
package app.preparation;

public final class CompleteState implements SourceResult {
    public static final CompleteState INSTANCE = new CompleteState();
}

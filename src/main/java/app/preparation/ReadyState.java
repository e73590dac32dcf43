/*
 * A stateless SourceResult, with INSTANCE as the shared object and equality identity-based.
 */
package app.preparation;

public final class ReadyState implements SourceResult {
    public static final ReadyState INSTANCE = new ReadyState();
}

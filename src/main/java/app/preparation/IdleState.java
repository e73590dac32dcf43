/*
 * A stateless SourceResult, with INSTANCE as the shared object and equality identity-based.
 */
package app.preparation;

public final class IdleState implements SourceResult {
    public static final IdleState INSTANCE = new IdleState();
}

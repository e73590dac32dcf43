/*
 * The default provide returns FailureReason.DEFAULT between a composer.U call and
 * composer.p(false).
 */
package app.stream;

import app.poll.Session;

public interface ScopeProvider {

    default DrawCallback provide(Session session, j0.p_2 composer) {
        composer.U(1257603829);
        final FailureReason empty = FailureReason.DEFAULT;
        composer.p(false);
        return empty;
    }
}

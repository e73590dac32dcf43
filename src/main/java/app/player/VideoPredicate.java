/*
 * A stateless one-argument predicate; the shared INSTANCE is enough, and null gives false.
 */
package app.player;

// Tests whether the given value is an f4.v_2 instance.
public final class VideoPredicate implements kotlin.jvm.functions.Function1 {
    public static final VideoPredicate INSTANCE = new VideoPredicate();

    @Override
    public final Object invoke(Object obj) {
        return obj instanceof androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
    }
}

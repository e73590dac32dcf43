package app.cache3;

/** The stream's state, e.g. [DeadState]. */
public interface StreamState {
}

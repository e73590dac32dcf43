/*
 * Exception used to carry an already decided ReadResult up the stack as a control-flow signal.
 */
package app.cache3;

/** Carries an already-decided [ReadResult] in a throw, without a stack trace. */
public final class ReasonException extends RuntimeException {

    public final ReadResult reason;

    public ReasonException(ReadResult reason) {
        // The exception has no message and no cause, and suppression and stack-trace capture are
        // both turned off, so throwing it is cheap.
        super(null, null, false, false);
        this.reason = reason;
    }
}

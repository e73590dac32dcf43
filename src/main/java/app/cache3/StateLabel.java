/*
 * Contract for states that show a name and a short symbol, as WaitState does.
 */
package app.cache3;

public interface StateLabel {
    String label();
    String symbol();
}

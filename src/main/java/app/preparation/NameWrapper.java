/*
 * Implements Renderer by carrying one name string fixed at construction.
 */
package app.preparation;

public final class NameWrapper implements Renderer {
    public final String name;

    public NameWrapper(String name) {
        this.name = name;
    }
}

/*
 * Holds one shared DefaultSingleton, created when this class is initialized.
 */
package app.util.singletons;

public abstract class Singletons {
    public static final DefaultSingleton defaultInstance = new DefaultSingleton();
}

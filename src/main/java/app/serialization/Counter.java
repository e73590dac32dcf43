/*
 * Abstract holder of a source and an int depth; increment raises the depth by one through the
 * getter and setter.
 */
package app.serialization;

public abstract class Counter {
    public abstract Object getSource();
    public abstract void setDepth(int depth);
    public abstract int getDepth();

    public static void increment(Counter counter) {
        counter.setDepth(counter.getDepth() + 1);
    }
}

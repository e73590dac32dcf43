/*
 * Abstract base with a shared Companion instance and a CheckedState controller field; subclasses
 * implement setActive.
 */
package app.filegrid;

public abstract class Toggleable {

    public static final MediaPeriodRecord Companion = new MediaPeriodRecord();
    public CheckedState controller;

    public abstract void setActive(boolean active);
}

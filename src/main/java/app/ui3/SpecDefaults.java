/*
 * Holds one shared b_2 default built from RetryButtonContent.instance.
 */
package app.ui3;

import r0.b_2;

public abstract class SpecDefaults {
    public static final b_2 DefaultStyle = new b_2(1514364839, RetryButtonContent.instance, false);
}

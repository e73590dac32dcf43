/*
 * Five shared r0.b_2 wrappers, each pairing a fixed int with one body. ZERO, ONE, TWO and THREE
 * come from ComposeLambdaFunction, and lambda2 uses SurfaceContent.INSTANCE, which TWO draws
 * inside its surface.
 */
package org.tordelor.tv;

public abstract class ComposableLambdas {
    public static final r0.b_2 lambda0 = new r0.b_2(-323362060, ComposeLambdaFunction.ZERO, false);
    public static final r0.b_2 lambda1 = new r0.b_2(1890252640, ComposeLambdaFunction.ONE, false);
    public static final r0.b_2 lambda2 = new r0.b_2(894897595, SurfaceContent.INSTANCE, false);
    public static final r0.b_2 lambda3 = new r0.b_2(-1508648522, ComposeLambdaFunction.TWO, false);
    public static final r0.b_2 lambda4 = new r0.b_2(1234407776, ComposeLambdaFunction.THREE, false);
}

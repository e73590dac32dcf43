/*
 * Declares five boolean queries on top of the b_2 and d9.f_2 contracts.
 */
package x9;

public interface e_2 extends b_2, kotlin.Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}

/*
 * Holds one shared r0.b_2, built once from GridItemContent.content when the class loads.
 */
package app.filegrid;

public abstract class DefaultStyles {
    public static final r0.b_2 defaultStyle = new r0.b_2(-935790312, GridItemContent.content, false);
}

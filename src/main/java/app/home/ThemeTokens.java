/*
 * Defines thirteen shared Token constants in four groups: shapes, colors, text styles and spacing.
 * The static initializer builds each token once from an int id, a static content object and a
 * false flag. The content objects come alternately from HomeRowItemContent and HomeSectionItem, so
 * the first use of any token also initializes both of those classes.
 */
package app.home;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ThemeTokens {

    /**
     * These are the shape tokens, from small to large. Like every token here, they are final and
     * are assigned only in the static block below.
     */
    public static final ComposableLambda ShapeSmall;
    public static final ComposableLambda ShapeMedium;
    public static final ComposableLambda ShapeLarge;

    /**
     * These are the color tokens. ColorPrimary and ColorSurface take their content from
     * HomeSectionItem, and the other two take theirs from HomeRowItemContent.
     */
    public static final ComposableLambda ColorPrimary;
    public static final ComposableLambda ColorSecondary;
    public static final ComposableLambda ColorSurface;
    public static final ComposableLambda ColorError;

    /**
     * These are the text tokens. TextBody uses HomeRowItemContent, while TextTitle and TextCaption
     * use HomeSectionItem.
     */
    public static final ComposableLambda TextTitle;
    public static final ComposableLambda TextBody;
    public static final ComposableLambda TextCaption;

    /**
     * These are the spacing tokens. Only SpacingMedium is built from HomeSectionItem.
     */
    public static final ComposableLambda SpacingSmall;
    public static final ComposableLambda SpacingMedium;
    public static final ComposableLambda SpacingLarge;

    static {
        // Reading the static field into a local first means HomeRowItemContent is initialized at
        // this point if it was not already. Each id is passed to Token unchanged.
        HomeRowItemContent shapeSmallContent = HomeRowItemContent.shapeSmallContent;
        ShapeSmall = new ComposableLambdaImpl(946831022, false, shapeSmallContent);

        HomeSectionItem shapeMediumContent = HomeSectionItem.shapeMediumContent;
        ShapeMedium = new ComposableLambdaImpl(-660401021, false, shapeMediumContent);

        HomeRowItemContent shapeLargeContent = HomeRowItemContent.shapeLargeContent;
        ShapeLarge = new ComposableLambdaImpl(285241549, false, shapeLargeContent);

        HomeSectionItem colorPrimaryContent = HomeSectionItem.colorPrimaryContent;
        ColorPrimary = new ComposableLambdaImpl(-1321990494, false, colorPrimaryContent);

        HomeRowItemContent colorSecondaryContent = HomeRowItemContent.colorSecondaryContent;
        ColorSecondary = new ComposableLambdaImpl(-376347924, false, colorSecondaryContent);

        HomeSectionItem colorSurfaceContent = HomeSectionItem.colorSurfaceContent;
        ColorSurface = new ComposableLambdaImpl(-1983579967, false, colorSurfaceContent);

        HomeRowItemContent colorErrorContent = HomeRowItemContent.colorErrorContent;
        ColorError = new ComposableLambdaImpl(-1037937397, false, colorErrorContent);

        HomeSectionItem textTitleContent = HomeSectionItem.textTitleContent;
        TextTitle = new ComposableLambdaImpl(1649797856, false, textTitleContent);

        HomeRowItemContent textBodyContent = HomeRowItemContent.textBodyContent;
        TextBody = new ComposableLambdaImpl(-1699526870, false, textBodyContent);

        HomeSectionItem textCaptionContent = HomeSectionItem.textCaptionContent;
        TextCaption = new ComposableLambdaImpl(988208383, false, textCaptionContent);

        HomeRowItemContent spacingSmallContent = HomeRowItemContent.spacingSmallContent;
        SpacingSmall = new ComposableLambdaImpl(1933850953, false, spacingSmallContent);

        HomeSectionItem spacingMediumContent = HomeSectionItem.spacingMediumContent;
        SpacingMedium = new ComposableLambdaImpl(326618910, false, spacingMediumContent);

        HomeRowItemContent spacingLargeContent = HomeRowItemContent.spacingLargeContent;
        SpacingLarge = new ComposableLambdaImpl(1723775288, false, spacingLargeContent);
    }
}

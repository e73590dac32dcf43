/*
 * Defines thirteen shared Token constants in four groups: shapes, colors, text styles and spacing.
 * The static initializer builds each token once from an int id, a static content object and a
 * false flag. The content objects come alternately from HomeRowItemContent and HomeSectionItem, so
 * the first use of any token also initializes both of those classes.
 */
package app.home;

import app.tokens.Token;

public abstract class ThemeTokens {

    /**
     * These are the shape tokens, from small to large. Like every token here, they are final and
     * are assigned only in the static block below.
     */
    public static final Token ShapeSmall;
    public static final Token ShapeMedium;
    public static final Token ShapeLarge;

    /**
     * These are the color tokens. ColorPrimary and ColorSurface take their content from
     * HomeSectionItem, and the other two take theirs from HomeRowItemContent.
     */
    public static final Token ColorPrimary;
    public static final Token ColorSecondary;
    public static final Token ColorSurface;
    public static final Token ColorError;

    /**
     * These are the text tokens. TextBody uses HomeRowItemContent, while TextTitle and TextCaption
     * use HomeSectionItem.
     */
    public static final Token TextTitle;
    public static final Token TextBody;
    public static final Token TextCaption;

    /**
     * These are the spacing tokens. Only SpacingMedium is built from HomeSectionItem.
     */
    public static final Token SpacingSmall;
    public static final Token SpacingMedium;
    public static final Token SpacingLarge;

    static {
        // Reading the static field into a local first means HomeRowItemContent is initialized at
        // this point if it was not already. Each id is passed to Token unchanged.
        HomeRowItemContent shapeSmallContent = HomeRowItemContent.shapeSmallContent;
        ShapeSmall = new Token(946831022, shapeSmallContent, false);

        HomeSectionItem shapeMediumContent = HomeSectionItem.shapeMediumContent;
        ShapeMedium = new Token(-660401021, shapeMediumContent, false);

        HomeRowItemContent shapeLargeContent = HomeRowItemContent.shapeLargeContent;
        ShapeLarge = new Token(285241549, shapeLargeContent, false);

        HomeSectionItem colorPrimaryContent = HomeSectionItem.colorPrimaryContent;
        ColorPrimary = new Token(-1321990494, colorPrimaryContent, false);

        HomeRowItemContent colorSecondaryContent = HomeRowItemContent.colorSecondaryContent;
        ColorSecondary = new Token(-376347924, colorSecondaryContent, false);

        HomeSectionItem colorSurfaceContent = HomeSectionItem.colorSurfaceContent;
        ColorSurface = new Token(-1983579967, colorSurfaceContent, false);

        HomeRowItemContent colorErrorContent = HomeRowItemContent.colorErrorContent;
        ColorError = new Token(-1037937397, colorErrorContent, false);

        HomeSectionItem textTitleContent = HomeSectionItem.textTitleContent;
        TextTitle = new Token(1649797856, textTitleContent, false);

        HomeRowItemContent textBodyContent = HomeRowItemContent.textBodyContent;
        TextBody = new Token(-1699526870, textBodyContent, false);

        HomeSectionItem textCaptionContent = HomeSectionItem.textCaptionContent;
        TextCaption = new Token(988208383, textCaptionContent, false);

        HomeRowItemContent spacingSmallContent = HomeRowItemContent.spacingSmallContent;
        SpacingSmall = new Token(1933850953, spacingSmallContent, false);

        HomeSectionItem spacingMediumContent = HomeSectionItem.spacingMediumContent;
        SpacingMedium = new Token(326618910, spacingMediumContent, false);

        HomeRowItemContent spacingLargeContent = HomeRowItemContent.spacingLargeContent;
        SpacingLarge = new Token(1723775288, spacingLargeContent, false);
    }
}

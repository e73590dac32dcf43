/*
 * The companion of StyledText (Kotlin's Companion in Java form). It holds nothing the callers use;
 * StyledText.defaultStyle is the Saver that keeps a StyledText's pending URL across recreation.
 */
package nd;

public final class StyledTextCompanion {
}

/*
 * computeRatio runs o7.g_2.d on the text and inputs, then converts two values from the result with
 * TextFieldLayout.toInt and packs them into one long. computeDefaultRatio does the same with
 * ratioKey and a line count of 1.
 */
package app.ui4;

import androidx.compose.ui.util.InlineClassHelperKt;

public abstract class TorrentRatio {
    public static final String ratioKey = kotlin.text.StringsKt.repeat("H", 10);

    public static final long computeRatio(d2.g0_2 progressInfo, p2.b_2 bitfield, i2.d_2 peerConnection, String text, int lines) {
        d2.a_2 result = o7.g_2.d(text, progressInfo, ab.d_2.c(0, 0, 15), bitfield, peerConnection, lines, 64);
        return InlineClassHelperKt.packInts(TextFieldLayout.toInt(result.a.a()), TextFieldLayout.toInt(result.b()));
    }

    public static long computeDefaultRatio(d2.g0_2 progressInfo, p2.b_2 bitfield, i2.d_2 peerConnection) {
        return computeRatio(progressInfo, bitfield, peerConnection, ratioKey, 1);
    }
}

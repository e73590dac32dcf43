package avi;

import android.util.SparseArray;

public final class AudioFormatTagMimes {

    /**
     * Mime types by the WAVE format tags found in AVI stream format boxes
     */
    public static final SparseArray mimeTypesByTag = new SparseArray<>();

    static {
        mimeTypesByTag.put(1, "audio/raw");
        mimeTypesByTag.put(255, "audio/mp4a-latm");
        mimeTypesByTag.put(353, "audio/x-ms-wma");
        mimeTypesByTag.put(8192, "audio/ac3");
        mimeTypesByTag.put(8193, "audio/vnd.dts");
        mimeTypesByTag.put(85, "audio/mpeg");
    }

    @Override
    public final String toString() {
        throw null;
    }

}

/*
 * Maps the compression FourCC from a video stream format to a mime type. StreamListBox looks up
 * the value read at offset 16 of the format box and casts the result to String. Several codes
 * share the avc and mp4v-es types, which get their own handler classes; the other types fall back
 * to KeyframeVideoStream, and codes missing from the table create no track.
 */
package avi;

import java.util.HashMap;

/**
 * Mime types by the FourCC of a video stream format
 */
public final class VideoFourCcMimes {

    public static final HashMap mimeTypes = new HashMap<>();

    static {
        mimeTypes.put(842289229, "video/mp42");
        mimeTypes.put(859066445, "video/mp43");
        mimeTypes.put(875967048, "video/avc");
        mimeTypes.put(875967080, "video/avc");
        mimeTypes.put(875967064, "video/avc");
        mimeTypes.put(875967096, "video/avc");
        mimeTypes.put(828601953, "video/avc");
        mimeTypes.put(826496577, "video/avc");
        mimeTypes.put(1145656883, "video/mp4v-es");
        mimeTypes.put(2021026148, "video/mp4v-es");
        mimeTypes.put(1482049860, "video/mp4v-es");
        mimeTypes.put(808802372, "video/mp4v-es");
        mimeTypes.put(877677894, "video/mp4v-es");
        mimeTypes.put(1684633208, "video/mp4v-es");
        mimeTypes.put(1145656920, "video/mp4v-es");
        mimeTypes.put(1196444237, "video/mjpeg");
        mimeTypes.put(1735420525, "video/mjpeg");
    }

}

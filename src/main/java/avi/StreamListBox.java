/*
 * Builds the demuxer's stream handlers and tracks after the hdrl list has been parsed. Each strl
 * list supplies a stream header and a stream format, from which come the duration, the Format and
 * the mime type; the mime type chooses the handler class. Handlers are appended to
 * demuxer.streams, with the current array length as the stream number and track id. An odml list
 * can replace the total frame count, which sets demuxer.duration before endTracks is called.
 */
package avi;

import app.format.Format;
import app.format.FormatHolder;
import app.format.MimeTypes;
import app.io.TrackOutput;

import androidx.media3.common.util.Log;

import hashing.HashUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;

public final class StreamListBox extends ListBox implements Runnable {

    public final AviDemuxer demuxer;

    public StreamListBox(AviDemuxer demuxer, long position, int length, ArrayDeque boxStack) {
        // hdrl
        super(position, length, 1819436136, boxStack);
        this.demuxer = demuxer;
    }

    @Override
    public final void run() {
        // The AVI main header is required, and parsing fails without it.
        AviHeaderBox avih = (AviHeaderBox) findChild(AviHeaderBox.class);
        if (avih == null) {
            throw new IllegalArgumentException("Expected AviHeader in header ListBox");
        }

        // Offset 16 of the main header is the total frame count.
        long totalFrames = avih.buffer.getInt(16);

        for (Object node : Collections.unmodifiableList(children)) {
            if (!(node instanceof ListBox)) {
                continue;
            }
            ListBox child = (ListBox) node;
            // strl
            if (child.type == 1819440243) {
                // Streams that get no handler do not use up a number, so handlers, track ids and
                // format ids stay contiguous.
                int numStreams = demuxer.streams.length;
                StreamHandler sh = null;
                AviBox strh = (StreamHeaderBox) child.findChild(StreamHeaderBox.class);
                AviBox strf = (StreamFormatBox) child.findChild(StreamFormatBox.class);
                if (strh == null) {
                    AviDemuxer.logWarning("Missing Stream Header");
                } else if (strf == null) {
                    AviDemuxer.logWarning("Missing Stream Format");
                } else {
                    ByteBuffer strhBuffer = strh.buffer;
                    ByteBuffer strfBuffer = strf.buffer;
                    // Computes length × scale × 1,000,000 / rate, from offsets 32, 20 and 24;
                    // scale 1, rate 25 and length 250 give 10,000,000 µs.
                    long durationUs = strhBuffer.getInt(20) * 1000000L * strhBuffer.getInt(32)
                        / strhBuffer.getInt(24);
                    Format format = new Format();
                    format.id = Integer.toString(numStreams);
                    // A suggested buffer size of zero leaves maxInputSize unset.
                    int suggestedBufferSize = strhBuffer.getInt(36);
                    if (suggestedBufferSize != 0) {
                        format.maxInputSize = suggestedBufferSize;
                    }
                    AviBox strn = (StreamNameBox) child.findChild(StreamNameBox.class);
                    if (strn != null) {
                        ByteBuffer nameBuffer = strn.buffer;
                        int nameLength = nameBuffer.capacity();
                        // Drop the terminating zero
                        if (nameBuffer.get(nameLength - 1) == 0) {
                            nameLength--;
                        }
                        byte[] name = new byte[nameLength];
                        ((Buffer) nameBuffer).position(0);
                        nameBuffer.get(name);
                        format.label = new String(name);
                    }
                    // vids
                    if (strhBuffer.getInt(0) == 1935960438) {
                        // Offset 16 of the video format is the compression FourCC; an unknown code
                        // only logs a warning and creates no track or handler.
                        String mimeType = (String) VideoFourCcMimes.mimeTypes.get(strfBuffer.getInt(16));
                        if (mimeType == null) {
                            Log.w("AviExtractor",
                                "Unknown FourCC: " + AviDemuxer.fourCcToString(strfBuffer.getInt(16)));
                        } else {
                            TrackOutput trackOutput = demuxer.extractorOutput.track(numStreams, 2);
                            format.width = strfBuffer.getInt(4);
                            format.height = strfBuffer.getInt(8);
                            // Frame rate is rate over scale, so 25 over 1 gives 25.
                            format.frameRate = (float) strhBuffer.getInt(24) / strhBuffer.getInt(20);
                            format.sampleMimeType = MimeTypes.normalizeMimeType(mimeType);
                            // The handler is chosen from the table's mime string, not the
                            // normalized one.
                            if ("video/avc".equals(mimeType)) {
                                sh = new AvcVideoStream(numStreams, durationUs, trackOutput, format);
                            } else if ("video/mp4v-es".equals(mimeType)) {
                                sh = new Mp4vVideoStream(numStreams, durationUs, trackOutput, format);
                            } else {
                                sh = new KeyframeVideoStream(numStreams, durationUs, trackOutput);
                            }
                            HashUtil.setFormat(format, trackOutput);
                        }
                    // auds
                    } else if (strhBuffer.getInt(0) == 1935963489) {
                        TrackOutput trackOutput = demuxer.extractorOutput.track(numStreams, 1);
                        // The tag at offset 0 selects the mime type; offsets 2, 4, 8, 14 and 16
                        // give channels, sample rate, bytes per second, bits per sample and extra
                        // size.
                        String mimeType =
                            (String) AudioFormatTagMimes.mimeTypesByTag.get(strfBuffer.getShort(0) & 0xFFFF);
                        format.sampleMimeType = MimeTypes.normalizeMimeType(mimeType);
                        format.channelCount = strfBuffer.getShort(2);
                        format.sampleRate = strfBuffer.getInt(4);
                        int avgBytesPerSec = strfBuffer.getInt(8);
                        if (avgBytesPerSec != 0) {
                            // Bytes per second become bits: 16,000 gives 128,000.
                            format.averageBitrate = avgBytesPerSec * 8;
                        }
                        if ("audio/raw".equals(mimeType)) {
                            short bitsPerSample = strfBuffer.getShort(14);
                            // Sample widths other than 8 or 16 leave pcmEncoding unset.
                            if (bitsPerSample == 8) {
                                format.pcmEncoding = 3;
                            } else if (bitsPerSample == 16) {
                                format.pcmEncoding = 2;
                            }
                        }
                        if (("audio/mp4a-latm".equals(mimeType) || "audio/x-ms-wma".equals(mimeType))
                            && (strfBuffer.getShort(16) & 0xFFFF) > 0) {
                            // Codec specific data follows the 18 byte format header
                            int extraSize = Math.min(strfBuffer.getShort(16) & 0xFFFF,
                                strfBuffer.capacity() - 18);
                            // Uses a duplicate so the position of strfBuffer is left untouched.
                            ByteBuffer extra = strfBuffer.duplicate();
                            ((Buffer) extra).clear();
                            ((Buffer) extra).position(18);
                            ((Buffer) extra).limit(extraSize + 18);
                            byte[] initData = new byte[extraSize];
                            extra.get(initData);
                            format.initializationData = Collections.singletonList(initData);
                        }
                        trackOutput.format(new FormatHolder(format));
                        if ("audio/mpeg".equals(mimeType)) {
                            // MPEG audio also gets the sample rate from offset 4.
                            sh = new MpegAudioStream(numStreams, strfBuffer.getInt(4), durationUs, trackOutput);
                        } else {
                            sh = new VariableAudioStream(numStreams, durationUs, trackOutput);
                        }
                    }
                    if (sh != null) {
                        StreamDataBox strd = (StreamDataBox) child.findChild(StreamDataBox.class);
                        // An index box is attached only when its byte 3 is zero, which marks it as
                        // the index of indexes that AviRootReader.run reads.
                        if (strd != null && strd.buffer.get(3) == 0) {
                            sh.streamDataBox = strd;
                        }
                    }
                }
                if (sh != null) {
                    // The array grows by one for each handler added.
                    demuxer.streams = Arrays.copyOf(demuxer.streams, numStreams + 1);
                    demuxer.streams[numStreams] = sh;
                }
            // odml
            } else if (child.type == 1819108463) {
                AviBox dmlh = (ExtendedHeaderBox) child.findChild(ExtendedHeaderBox.class);
                if (dmlh != null) {
                    // The extended header's frame count is read as unsigned and replaces the main
                    // header's count.
                    totalFrames = dmlh.buffer.getInt(0) & 0xFFFFFFFFL;
                }
            }
        }
        // Offset 0 of the main header is microseconds per frame; 250 frames at 40,000 gives
        // 10,000,000.
        demuxer.duration = totalFrames * (avih.buffer.getInt(0) & 0xFFFFFFFFL);
        // Called only after every strl list has been turned into a track.
        demuxer.extractorOutput.endTracks();
    }


}

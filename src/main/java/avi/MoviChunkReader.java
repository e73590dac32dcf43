/*
 * Walks the chunks of the movi list, one per read call. A chunk whose id belongs to a known stream
 * gets its end position and size recorded in that stream's handler, and the handler is pushed onto
 * the box stack. A "rec " list is entered, and other chunks are skipped.
 */
package avi;

import app.io.ExtractorInput;

import app.tasks.BoxHeaderReader;

public final class MoviChunkReader extends BoxReader {

    public final AviDemuxer demuxer;

    public MoviChunkReader(AviDemuxer demuxer, long position, int length) {
        super(length, position);
        this.demuxer = demuxer;
    }

    @Override
    public final boolean read(ExtractorInput input) {
        BoxHeaderReader headerReader = this.headerReader;
        int id = headerReader.readId(input);
        AviDemuxer demuxer = this.demuxer;
        StreamHandler handler = demuxer.getStream(id);
        if (handler != null) {
            // nextPosition marks the end of the chunk data; this reader still moves past the whole
            // chunk at the end of the call.
            long position = this.position + 8; // Skip the chunk header
            int size = headerReader.readSize();
            position += size; // Go to next sibling
            handler.nextPosition = position;
            handler.size    = size;
            handler.maxSize = size;
            demuxer.boxStack.push(handler);
        } else if (id == 1414744396) { // LIST
            int listType = headerReader.readListType(input);
            if (listType == 543384946) {
                // LIST "rec ": read its contents as part of the movie list
                return skip(12);
            }
        }
        return skip(headerReader.readSize() + 8);
    }

}

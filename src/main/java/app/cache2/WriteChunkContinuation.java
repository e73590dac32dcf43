/*
 * State of a suspended CacheManager.writeChunk call. It keeps the manager, a TorrentDescriptor, a
 * TorrentMetadataDescriptor, a byte array, an ArrayList, a String and a File in L$ fields, plus a
 * long in J$0 and an int in I$0. Resumption stores the result, sets label's sign bit and re-enters
 * writeChunk.
 */
package app.cache2;

import app.anime.TorrentMetadataDescriptor;
import java.io.File;
import java.util.ArrayList;

public final class WriteChunkContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public Object L$1;
    public TorrentDescriptor L$2;
    public TorrentMetadataDescriptor L$3;
    public byte[] L$4;
    public ArrayList L$5;
    public String L$6;
    public File L$7;
    public long J$0;
    public int I$0;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public WriteChunkContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.writeChunk(null, null, null, null, null, this);
    }
}

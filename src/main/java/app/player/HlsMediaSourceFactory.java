/*
 * Builds an HLS playable source for a PlaybackRequest2. It takes a fresh HTTP source factory and
 * adds an hls_token cookie when a token is present, then hands the URL's MediaItem to Media3's
 * HlsMediaSource.Factory (extractor config, playlist parser and tracker at their defaults).
 */
package app.player;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.Collections;

public final class HlsMediaSourceFactory implements SourceFactory {

    @Override
    public final MediaSource createSource(PlaybackRequest2 playbackRequest2) {
        String str = playbackRequest2.url;
        String str2 = playbackRequest2.token;
        DefaultHttpDataSource.Factory httpSourceFactory = new DefaultHttpDataSource.Factory();
        // Without a token no Cookie header is set; with token "abc" the header value is
        // "hls_token=abc".
        if (str2 != null) {
            httpSourceFactory.setDefaultRequestProperties(Collections.singletonMap("Cookie", "hls_token=".concat(str2)));
        }
        Uri uri = Uri.parse(str);
        return new HlsMediaSource.Factory(httpSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }
}

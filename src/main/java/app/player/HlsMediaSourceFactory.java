/*
 * Builds an HLS playable source for a PlaybackRequest2. It takes a fresh HTTP source factory from
 * the provider and adds an hls_token cookie when a token is present. It then creates a MediaEntry
 * for the URL with default clip, live and request settings, wrapped in a TokenDataSourceFactory
 * that carries the URL and token as credentials. The remaining steps fill in
 * HlsMediaSource$Factory's fields directly to assemble the extractor config, playlist parser and
 * playlist tracker. All of these feed the final HlsSource.
 */
package app.player;

import android.net.Uri;

import androidx.media3.exoplayer.hls.HlsMediaSource$Factory;

import kotlin.Pair;

import collections.MapOps;

import datasource.HttpSourceFactory;

import defaults.DefaultComponent;

import drm.DrmManager;

import kotlin.jvm.functions.Function0;

import hlsdata.TokenDataSourceFactory;

import hlssource.ExtractorConfig;
import hlssource.HlsSource;

import immutable.ArrayBackedList;
import immutable.ImmutableLists;
import immutable.ListIteratorBase;

import java.util.Collections;
import java.util.List;

import lambdas.FactoryLambda;

import media.ClipSettings;
import media.ClipSettingsBuilder;
import media.EntryMetadata;
import media.LiveSettings;
import media.LiveSettingsBuilder;
import media.LocalConfig;
import media.MediaEntry;
import media.RequestInfo;

import playlist.FilteringParser;
import playlist.ParserFactory;
import playlist.PlaylistTracker;

import providers.Provider;

import source.PlayableSource;

import state.StreamCredentials;

public final class HlsMediaSourceFactory implements SourceFactory {
    public final Provider providerFactory;

    public HlsMediaSourceFactory() {
        FactoryLambda factoryLambda = new FactoryLambda(5);
        this.providerFactory = new Provider(19, factoryLambda);
    }

    @Override
    public final PlayableSource createSource(PlaybackRequest2 playbackRequest2) {
        String str = playbackRequest2.url;
        String str2 = playbackRequest2.token;
        StreamCredentials credentials = new StreamCredentials(str, str2);
        Provider provider = this.providerFactory;
        provider.getClass();
        HttpSourceFactory httpSourceFactory = (HttpSourceFactory) ((Function0) provider.supplier).invoke();
        // Without a token no Cookie header is set; with token "abc" the header value is
        // "hls_token=abc".
        if (str2 != null) {
            httpSourceFactory.setRequestHeaders(MapOps.mapOf(new Pair("Cookie", "hls_token=".concat(str2))));
        }
        int unset = MediaEntry.UNSET;
        ClipSettingsBuilder clipSettingsBuilder = new ClipSettingsBuilder();
        ListIteratorBase emptyIterator = ImmutableLists.EMPTY_ITERATOR;
        ArrayBackedList emptyList = ArrayBackedList.EMPTY;
        List emptyKeys = Collections.EMPTY_LIST;
        LiveSettingsBuilder liveSettingsBuilder = new LiveSettingsBuilder();
        RequestInfo requestInfo = RequestInfo.EMPTY;
        Uri uri = Uri.parse(str);
        // The entry has an empty id. A local config with no stream keys is built only when
        // Uri.parse returns a value.
        MediaEntry mediaEntry = new MediaEntry("", new ClipSettings(clipSettingsBuilder), uri != null ? new LocalConfig(uri, emptyList, null) : null, new LiveSettings(liveSettingsBuilder), EntryMetadata.EMPTY, requestInfo);
        TokenDataSourceFactory dataSourceFactory = new TokenDataSourceFactory(httpSourceFactory, 7, credentials);
        HlsMediaSource$Factory hlsMediaSource$Factory = new HlsMediaSource$Factory(dataSourceFactory);
        // getClass throws NullPointerException here if the entry has no local config, before the
        // factory's config is touched.
        mediaEntry.localConfig.getClass();
        // On first use the factory's b slot receives a new ExtractorConfig with a
        // DefaultComponent(8) subtitle parser and flags 3. The values in c and d are then copied
        // into it on every call.
        if (hlsMediaSource$Factory.b == null) {
            ExtractorConfig extractorConfig = new ExtractorConfig();
            extractorConfig.subtitleParserFactory = new DefaultComponent(8);
            extractorConfig.flags = 3;
            hlsMediaSource$Factory.b = extractorConfig;
        }
        ExtractorConfig config = hlsMediaSource$Factory.b;
        config.parseSubtitles = hlsMediaSource$Factory.c;
        config.flags = hlsMediaSource$Factory.d;
        List list = mediaEntry.localConfig.streamKeys;
        ParserFactory parserFactory = hlsMediaSource$Factory.e;
        // With no stream keys the parser factory is used as is; otherwise it is wrapped in a
        // FilteringParser over those keys.
        ParserFactory filteredParserFactory = list.isEmpty() ? parserFactory : new FilteringParser(parserFactory, 0, list);
        hlsMediaSource$Factory.h.getClass();
        mediaEntry.localConfig.getClass();
        mediaEntry.localConfig.getClass();
        hlsMediaSource$Factory.f.getClass();
        Object trackerFactory = PlaylistTracker.FACTORY;
        Provider dataSourceProvider = hlsMediaSource$Factory.a;
        // The tracker receives the same provider, taken from a, that the HlsSource gets, together
        // with the possibly filtered parser.
        PlaylistTracker playlistTracker = new PlaylistTracker(dataSourceProvider, hlsMediaSource$Factory.i, filteredParserFactory);
        // This factory passes DrmManager.UNSUPPORTED to every source it builds.
        return new HlsSource(mediaEntry, dataSourceProvider, config, hlsMediaSource$Factory.g, DrmManager.UNSUPPORTED, hlsMediaSource$Factory.i, playlistTracker, hlsMediaSource$Factory.l, hlsMediaSource$Factory.j, hlsMediaSource$Factory.k);
    }
}

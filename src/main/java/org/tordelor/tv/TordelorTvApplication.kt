/*
 * Sets up the process-wide image loader and connects the torrent cache to process lifecycle
 * events. Coil asks this application for its singleton loader, which downloads through an OkHttp
 * client using the retrying DNS resolver, keeps a memory cache sized from the device, and keeps a
 * disk cache in an image_cache folder under the app cache directory. At startup the cache manager
 * is told the application exists before the foreground observer is registered.
 */
package org.tordelor.tv

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.crossfade
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient
import okio.Path.Companion.toOkioPath
import app.cache2.CacheManager as TorrentCacheManager

@HiltAndroidApp
class TordelorTvApplication : HiltTordelorTvApplicationBase(), SingletonImageLoader.Factory {

    @Inject
    lateinit var torrentCacheManager: TorrentCacheManager

    override fun newImageLoader(context: Context): ImageLoader {
        val okHttpClient = OkHttpClient.Builder()
            .dns(DnsResolver())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
        return ImageLoader.Builder(context)
            .components {
                // The lambda always returns the same client, so every image request shares one
                // connection pool and resolver.
                add(OkHttpNetworkFetcherFactory(callFactory = { okHttpClient }))
            }
            .memoryCache {
                MemoryCache.Builder()
                    .maxSizePercent(context)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve("image_cache").toOkioPath())
                    .build()
            }
            .crossfade(200)
            .build()
    }

    override fun onCreate() {
        // Hilt fills torrentCacheManager during super.onCreate(), so the lateinit field can only
        // be read after this call.
        super.onCreate()
        torrentCacheManager.onApplicationCreated()

        // Notify the torrent cache whenever the app process comes to the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(CacheCleanupObserver(this))
    }
}

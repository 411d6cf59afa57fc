/*
 * Builds one Coil image loader on the first call and returns that same loader afterwards, so
 * contexts passed later are ignored. Its memory cache takes a share of app memory, and its disk
 * cache sits under cacheDir/image_cache.
 */
package com.quaranex.max.cache

import android.content.Context
import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.memory.MemoryCache

/** One image loader for the app, with memory and disk caches. */
object ImageCache {
    private var imageLoader: ImageLoader? = null

    fun cacheImageLoader(context: Context): ImageLoader = imageLoader ?: ImageLoader.Builder(context.applicationContext)
        .memoryCache { MemoryCache.Builder().maxSizePercent(context.applicationContext).build() }
        .diskCache { DiskCache.Builder().directory(context.cacheDir.resolve("image_cache")).build() }
        .build()
        .also { imageLoader = it }
}

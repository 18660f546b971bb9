package app.punch

import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Image load task (cache → bitmap; apply only if URL unchanged)
internal class ImageLoadTask(
    private val adapter: ThumbnailHolder,
    private val url: String
) {
    suspend fun run() {
        val sz = adapter.sizePx
        // Keyed by (url, sizePx) so a size change decodes a fresh bitmap.
        val key = "$url@$sz"
        // A memory-cache hit skips the IO dispatch entirely.
        val bmp = ThumbnailHolder.CACHE.get(key) as Bitmap?
            ?: withContext(Dispatchers.IO) {
                BitmapLoader(adapter.activity, url, adapter.api, key, sz).load()
            }
        // The holder may have been rebound during the load. Stale results are dropped but stay in
        // CACHE.
        if (bmp != null && adapter.currentUrl == url) {
            adapter.image.setImageBitmap(bmp)
            adapter.image.visibility = View.VISIBLE
        }
    }
}

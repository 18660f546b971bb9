package app.punch

import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Image load task (cache → bitmap; apply only if URL unchanged)
internal class ImageLoadTask(
    private val holder: ThumbnailHolder,
    private val url: String
) {
    suspend fun run() {
        val sz = holder.sizePx
        // Keyed by (url, sizePx) so a size change decodes a fresh bitmap.
        val key = "$url@$sz"
        // A memory-cache hit skips the IO dispatch entirely.
        val bmp = ThumbnailHolder.CACHE.get(key) as Bitmap?
            ?: withContext(Dispatchers.IO) {
                BitmapLoader(holder.activity, url, holder.api, key, sz).load()
            }
        // The holder may have been rebound during the load. Stale results are dropped but stay in
        // CACHE.
        if (bmp != null && holder.currentUrl == url) {
            holder.image.setImageBitmap(bmp)
            holder.image.visibility = View.VISIBLE
        }
    }
}

/*
 * Turns an image URL into a circular bitmap of exactly sizePx by sizePx, or null on any failure.
 * load reads the per-URL cache file if it is younger than CACHE_TTL, otherwise calls fetch and
 * writes the downloaded bytes back to that file. It decodes in two passes: bounds only to choose a
 * power-of-two sample size, then the real decode, which is cropped and masked through a shader.
 * The result is put into ThumbnailHolder.CACHE under the caller's key. Both disk and network calls
 * block.
 */
package app.punch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

// Image loader — on-disk cache, HTTP fallback, circle-cropped decode at sizePx
internal class BitmapLoader(
    private val context: Context,
    private val url: String,
    private val api: ApiClient,
    private val key: String,
    private val sizePx: Int,
) {
    private companion object {
        /**
         * Age is measured from the cache file's lastModified, so a file rewritten after a fetch
         * starts a fresh window.
         */
        const val CACHE_TTL = 7L * 24 * 3600 * 1000   // 7 days
        /**
         * Download cap, checked while reading, so an oversized body is abandoned without being
         * read in full.
         */
        const val MAX_BYTES = 4 * 1024 * 1024
    }

    fun load(): Bitmap? {
        // Any exception here, such as from the cache dir or digest, just skips the cache read; the
        // write-back at 127 computes the file again on its own.
        val diskFile = runCatching { cacheFile(context, url) }.getOrNull()

        // 1) on-disk cache first — fresh copy only
        val cached = diskFile?.takeIf { it.exists() && it.length() > 0
            && (System.currentTimeMillis() - it.lastModified()) <= CACHE_TTL }
            ?.let { runCatching { it.readBytes() }.getOrNull() }

        // 2) HTTP fallback; write the bytes back to the on-disk cache
        val bytes = cached ?: fetch()?.also {
            runCatching { cacheFile(context, url).outputStream().use { o -> o.write(it) } }
        } ?: return null

        val meas = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, meas)
        val minDim = minOf(meas.outWidth, meas.outHeight)
        // When the bytes are not a decodable image the bounds pass leaves the width and height
        // non-positive, so this returns null.
        if (minDim <= 0) return null
        var inSampleSize = 1   // power-of-2 downscale to roughly fit sizePx
        // Example with minDim 1000 and sizePx 200: 1000/2 is 500 and 1000/4 is 250, both at least
        // 200, but 1000/8 is 125, so the sample size is 4 and the decode stays at or above sizePx.
        while (minDim / (inSampleSize * 2) >= sizePx) inSampleSize *= 2

        val opts = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) ?: return null

        // Square-fit center-crop to exactly sizePx×sizePx.
        val scale = sizePx.toFloat() / minOf(decoded.width, decoded.height).coerceAtLeast(1)
        val m = Matrix().apply {
            setScale(scale, scale)
            // Continuing with a 250x300 decode: the scale is 0.8, giving 200x240, and the
            // translation is (0, -20), which trims 20px from the top and 20px from the bottom.
            postTranslate((sizePx - decoded.width * scale) / 2f, (sizePx - decoded.height * scale) / 2f)
        }
        // Circle-mask into an ARGB bitmap; the square corners stay transparent.
        val shader = BitmapShader(decoded, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply { setLocalMatrix(m) }
        val exact = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        Canvas(exact).drawCircle(sizePx / 2f, sizePx / 2f, sizePx / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        if (decoded !== exact) decoded.recycle()
        ThumbnailHolder.CACHE.put(key, exact)   // keyed by (url,sizePx)
        return exact
    }

    /** Minimal blocking GET (same timeouts as ApiClient.request). */
    private fun fetch(): ByteArray? {
        var conn: HttpURLConnection? = null
        return try {
            val absolute = url.startsWith("http://") || url.startsWith("https://")
            val full = if (absolute) url else api.baseUrl().trimEnd('/') + "/" + url.trimStart('/')
            val token = if (absolute) null else api.cfg.apiToken  // bearer only for paths on the configured host
            conn = URL(full).openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = "GET"
                connectTimeout = 5000
                readTimeout = 10000
                if (token != null) setRequestProperty("Authorization", "Bearer $token")
            }
            if (conn.responseCode !in 200..299) return null
            val buf = ByteArray(16 * 1024)
            val out = ByteArrayOutputStream()
            conn.inputStream.use { input ->
                var n: Int
                while (input.read(buf).also { n = it } > 0) {
                    out.write(buf, 0, n)
                    // Returning inside use closes the stream, and the finally block still
                    // disconnects.
                    if (out.size() > MAX_BYTES) return null   // too large — treat as missing
                }
            }
            // An empty body counts as missing, so nothing is cached for it.
            out.toByteArray().takeIf { it.isNotEmpty() }
        } catch (_: Exception) { null } finally {
            runCatching { conn?.disconnect() }
        }
    }
}

/** Disk-cache file for an image URL: `<cacheDir>/thumbs/<sha-1 of the url>`. */
private fun cacheFile(context: Context, url: String): File {
    val dir = File(context.cacheDir, "thumbs").apply { mkdirs() }
    return File(dir, MessageDigest.getInstance("SHA-1").digest(url.toByteArray()).joinToString("") { HexByteFormatter.BYTE_HEX.format(it) })
}

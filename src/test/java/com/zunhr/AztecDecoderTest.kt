/*
 * Plain JVM tests of AztecDecoder on symbols drawn by zxing's own Aztec encoder. They cover a
 * pairing link read straight and mirrored, raw UTF-8 bytes, the result-point callback and an image
 * with no symbol.
 */
package com.zunhr

import app.scan.AztecDecoder
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.NotFoundException
import com.google.zxing.ResultPoint
import com.google.zxing.ResultPointCallback
import com.google.zxing.aztec.AztecWriter
import com.google.zxing.aztec.encoder.Encoder
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Test

/** Plain JVM: AztecDecoder against zxing core's own Aztec encoder. */
class AztecDecoderTest {
    /** The symbol at 4 pixels a module on a white margin, optionally mirrored left to right. */
    private fun bitmap(m: BitMatrix, mirror: Boolean = false): BinaryBitmap {
        // Each module becomes a 4×4 block of black pixels inside a 20-pixel white margin on every
        // side. Example: a 15-module symbol gives a 100×100 image.
        val s = 4; val w = m.width * s + 40; val h = m.height * s + 40
        val px = ByteArray(w * h) { -1 }
        for (y in 0 until m.height * s) for (x in 0 until m.width * s) {
            // Mirroring flips the module column, so the decoder has to read a symbol reflected
            // left to right.
            val mx = if (mirror) m.width - 1 - x / s else x / s
            if (m.get(mx, y / s)) px[(y + 20) * w + x + 20] = 0
        }
        return BinaryBitmap(HybridBinarizer(object : LuminanceSource(w, h) {
            override fun getRow(y: Int, row: ByteArray?) = px.copyOfRange(y * w, (y + 1) * w)
            override fun getMatrix() = px
        }))
    }

    private val link = "zunhr://pair?token=act-7f3c9a2e51b84d06&server=http://127.0.0.1:8080"

    @Test fun decodesPlainMirroredAndUtf8SymbolsAndReportsPointsToTheCallback() {
        val symbol = AztecWriter().encode(link, BarcodeFormat.AZTEC, 0, 0)
        val seen = ArrayList<ResultPoint>()
        // The callback records points as the decoder reports them, and the test expects exactly
        // the four result points in the same order.
        val hints = mapOf(DecodeHintType.NEED_RESULT_POINT_CALLBACK to ResultPointCallback { seen.add(it) })
        val plain = AztecDecoder().decode(bitmap(symbol), hints)
        assertEquals(link, plain.text)
        assertEquals(BarcodeFormat.AZTEC, plain.barcodeFormat)
        assertEquals(plain.resultPoints.toList(), seen)
        assertEquals(4, seen.size)

        assertEquals(link, AztecDecoder().decode(bitmap(symbol, mirror = true)).text)

        // Binary-shift bytes come back one char per byte, as zxing's own reader gives them.
        val thai = "สมชาย ใจดี".toByteArray(Charsets.UTF_8)
        // Encoder.encode packs raw UTF-8 bytes with at least 33 percent error correction and a
        // layer count picked automatically. text returns one char per byte, so re-encoding it as
        // ISO-8859-1 restores the bytes.
        val text = AztecDecoder().decode(bitmap(Encoder.encode(thai, 33, 0).matrix)).text
        assertEquals("สมชาย ใจดี", String(text.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
    }

    @Test(expected = NotFoundException::class)
    fun anImageWithoutASymbolIsNotFound() {
        // An all-white 40×40 matrix holds no symbol, so decode must throw NotFoundException.
        AztecDecoder().decode(bitmap(BitMatrix(40, 40)))
    }
}

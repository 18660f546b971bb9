/*
 * Extends DetectorResult, which keeps the sampled bit matrix and corner points, with three
 * immutable extras: a compact flag, a layer count and a codeword count.
 */
package app.scan;

import com.google.zxing.common.DetectorResult;

import com.google.zxing.ResultPoint;

public final class DecodeResult extends DetectorResult {
    public final boolean compact;
    public final int layers;
    public final int codewords;

    public DecodeResult(
            com.google.zxing.common.BitMatrix bits,
            ResultPoint[] points,
            boolean compact,
            int layers,
            int codewords) {
        // The superclass stores bits and points, which are read back through getBits and
        // getPoints.
        super(bits, points);
        this.compact = compact;
        this.layers = layers;
        this.codewords = codewords;
    }
}

package app.scan;

import k.a0_2;

import t0.o_2;

/**
 * Adds the compact flag, layer count and codeword count to the base bits and points.
 */
public final class DecodeResult extends a0_2 {
    public final boolean compact;
    public final int layers;
    public final int codewords;

    public DecodeResult(
            z0.b_2 bits,
            o_2[] points,
            boolean compact,
            int layers,
            int codewords) {
        super(bits, 7, points);
        this.compact = compact;
        this.layers = layers;
        this.codewords = codewords;
    }
}

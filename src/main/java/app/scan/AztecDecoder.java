package app.scan;

import java.util.List;
import java.util.Map;

import k.a0_2;

import t0.d_2;
import t0.i_2;
import t0.k_2;
import t0.m_2;
import t0.n_2;
import t0.o_2;
import t0.p_2;

import z0.e_2;

public final class AztecDecoder implements k_2 {
    @Override
    public final m_2 a(a0_2 image) throws i_2, t0.e_2 {
        return b(image, null);
    }

    /**
     * Tries normal orientation first, then mirrored; an exception escapes only when both attempts
     * fail.
     */
    @Override
    public final m_2 b(a0_2 image, Map hints) throws i_2, t0.e_2 {
        i_2 formatException = null;
        t0.e_2 errorException = null;
        e_2 byteArrayBits = null;
        o_2[] points = null;

        w0.a_2 detector = new w0.a_2(image.h());
        try {
            DecodeResult decoderResult = detector.a(false);
            points = (o_2[]) decoderResult.c;
            byteArrayBits = new v0.a_2().a(decoderResult);
        } catch (i_2 fe) {
            formatException = fe;
        } catch (t0.e_2 ee) {
            errorException = ee;
        }
        // Null here means the first attempt threw; the mirrored detection is the only retry.
        if (byteArrayBits == null) {
            try {
                DecodeResult decoderResult = detector.a(true);
                points = (o_2[]) decoderResult.c;
                byteArrayBits = new v0.a_2().a(decoderResult);
            } catch (i_2 | t0.e_2 ignored) {
                // If both non-mirrored and mirrored attempts fail, rethrow the first exception encountered
                if (formatException != null) {
                    throw formatException;
                }
                if (errorException != null) {
                    throw errorException;
                }
                throw ignored;
            }
        }

        // Reaching this point means one attempt succeeded, so points is set; callbacks fire only
        // when the caller supplied the hint.
        if (hints != null) {
            p_2 rpcb = (p_2) hints.get(d_2.NEED_RESULT_POINT_CALLBACK);
            if (rpcb != null) {
                for (o_2 point : points) {
                    rpcb.a(point);
                }
            }
        }

        System.currentTimeMillis();
        m_2 result = new m_2(byteArrayBits.b, byteArrayBits.a, points, t0.a_2.AZTEC, 0);
        List byteSegments = byteArrayBits.c;
        // Optional metadata is attached only when the decoder produced it.
        if (byteSegments != null) {
            result.b(n_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = byteArrayBits.d;
        if (ecLevel != null) {
            result.b(n_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public final void c() {}
}

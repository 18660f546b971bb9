/*
 * ZXing Reader for Aztec symbols. It detects the symbol in the bitmap's black matrix, trying the
 * normal orientation first and the mirrored one only if that fails, then decodes it. It reports
 * the corner points to an optional callback hint and wraps the text, raw bytes, byte segments and
 * error-correction level in a Result. reset holds no state and does nothing.
 */
package app.scan;

import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import com.google.zxing.common.DecoderResult;

public final class AztecDecoder implements Reader {
    @Override
    public final Result decode(BinaryBitmap image) throws NotFoundException, com.google.zxing.FormatException {
        return decode(image, null);
    }

    @Override
    public final Result decode(BinaryBitmap image, Map hints) throws NotFoundException, com.google.zxing.FormatException {
        NotFoundException formatException = null;
        com.google.zxing.FormatException errorException = null;
        DecoderResult byteArrayBits = null;
        ResultPoint[] points = null;

        // One Detector over the binarised matrix serves both passes. getBlackMatrix throws
        // NotFoundException if the image cannot be binarised.
        com.google.zxing.aztec.detector.Detector detector = new com.google.zxing.aztec.detector.Detector(image.getBlackMatrix());
        try {
            // detect(false) looks for the symbol in its normal orientation. A failure is saved
            // rather than thrown, so the mirrored pass can still run.
            com.google.zxing.aztec.AztecDetectorResult decoderResult = detector.detect(false);
            points = (ResultPoint[]) decoderResult.getPoints();
            byteArrayBits = new com.google.zxing.aztec.decoder.Decoder().decode(decoderResult);
        } catch (NotFoundException fe) {
            formatException = fe;
        } catch (com.google.zxing.FormatException ee) {
            errorException = ee;
        }
        // byteArrayBits is still null only when the first pass threw, so a successful first pass
        // skips the mirrored attempt.
        if (byteArrayBits == null) {
            try {
                com.google.zxing.aztec.AztecDetectorResult decoderResult = detector.detect(true);
                points = (ResultPoint[]) decoderResult.getPoints();
                byteArrayBits = new com.google.zxing.aztec.decoder.Decoder().decode(decoderResult);
            } catch (NotFoundException | com.google.zxing.FormatException ignored) {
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

        if (hints != null) {
            // Each point from the successful pass goes to the callback in order, before the Result
            // is built. If there is no hint map or no callback entry, nothing is reported.
            ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (rpcb != null) {
                for (ResultPoint point : points) {
                    rpcb.foundPossibleResultPoint(point);
                }
            }
        }

        // The timestamp is the decode time in milliseconds.
        Result result = new Result(byteArrayBits.getText(), byteArrayBits.getRawBytes(), points, com.google.zxing.BarcodeFormat.AZTEC, System.currentTimeMillis());
        List byteSegments = byteArrayBits.getByteSegments();
        // Metadata entries are added only when the decoder supplied them, so a missing key means
        // the decoder had no such data.
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = byteArrayBits.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * No state is kept between calls, so there is nothing to clear.
     */
    @Override
    public final void reset() {}
}

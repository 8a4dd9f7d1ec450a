/*
 * Finds every QR code in one bitmap rather than just one. PatternDetector groups finder patterns
 * into candidate triples, and each triple goes through ZXing's processFinderPatternInfo to get a
 * sampled grid and corner points. A triple that fails sampling is dropped, so the result can hold
 * fewer codes than detections.
 */
package com.galvedex.print.detect;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MultiCodeReader extends Detector {
    public static final DetectorResult[] EMPTY_RESULTS = new DetectorResult[0];

    public MultiCodeReader(BitMatrix image) {
        super(image);
    }

    public DetectorResult[] decodeMulti(Map<DecodeHintType, ?> hints) throws NotFoundException {
        BitMatrix image = getImage();
        // The optional callback from the hints is passed on, so each finder pattern found during
        // the scan is reported.
        ResultPointCallback resultPointCallback = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        PatternDetector detector = new PatternDetector(image, resultPointCallback);
        FinderPatternInfo[] detections = detector.detectPatterns(hints);
        if (detections.length == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        List<DetectorResult> results = new ArrayList<>();
        for (FinderPatternInfo detection : detections) {
            try {
                DetectorResult qrResult = processFinderPatternInfo(detection);
                results.add(qrResult);
            } catch (ReaderException ignored) {
               // 不抛出异常
            }
        }

        // When every triple failed, the shared empty array is returned instead of an exception.
        if (results.isEmpty()) {
            return EMPTY_RESULTS;
        } else {
            return results.toArray(EMPTY_RESULTS);
        }
    }
}

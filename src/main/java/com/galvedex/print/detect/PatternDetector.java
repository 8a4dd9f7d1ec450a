/*
 * Scans a bitmap for QR finder patterns and groups them into triples that could each belong to a
 * separate code. detectPatterns runs the row scan of ZXing's FinderPatternFinder, which stores
 * confirmed centers in its inherited possible-center list. findPatternGroups then filters those
 * centers and tests each triple for similar module sizes and right-triangle geometry. Each
 * accepted triple is returned as a FinderPatternInfo in bottom-left, top-left, top-right order,
 * and one center may appear in several triples.
 */
package com.galvedex.print.detect;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class PatternDetector extends FinderPatternFinder {
    public static final FinderPatternInfo[] EMPTY_DETECTIONS = new FinderPatternInfo[0];
    public static final FinderPattern[] EMPTY_PATTERNS = new FinderPattern[0];
    public static final FinderPattern[][] EMPTY_PATTERN_GROUPS = new FinderPattern[0][];
    public static final float SIZE_TOLERANCE = 0.05F;
    public static final float SIZE_DIFF_LIMIT = 0.5F;
    public static final float MAX_ANGLE_SUM = 180.0F;
    public static final float MIN_ANGLE_SUM = 9.0f;

    public PatternDetector(BitMatrix image, ResultPointCallback resultPointCallback) {
        super(image, resultPointCallback);
    }

    /**
     * Only centers confirmed at least twice count. Fewer than three throws NotFoundException, and
     * exactly three are returned as one group without any geometry check.
     */
    private FinderPattern[][] findPatternGroups() throws NotFoundException {
        List<FinderPattern> tempCenters = new ArrayList<>();
        for (FinderPattern center : this.getPossibleCenters()) {
            if (center.getCount() >= 2) {
                tempCenters.add(center);
            }
        }

        int size = tempCenters.size();
        if (size < 3) {
            throw NotFoundException.getNotFoundInstance();
        }
        if (size == 3) {
            return new FinderPattern[][]{tempCenters.toArray(EMPTY_PATTERNS)};
        }

        // The sort puts the largest module size first, so the gap to each later pattern only
        // grows. That is why the inner loops break instead of continuing.
        Collections.sort(tempCenters, new ModuleSizeComparator());
        List<FinderPattern[]> result = new ArrayList<>();
        for (int i = 0; i < size - 2; i++) {
            FinderPattern first = tempCenters.get(i);
            if (first == null) continue;
            for (int j = i + 1; j < size - 1; j++) {
                FinderPattern second = tempCenters.get(j);
                if (second == null) continue;
                float difference12 = (first.getEstimatedModuleSize() - second.getEstimatedModuleSize()) / Math.min(first.getEstimatedModuleSize(), second.getEstimatedModuleSize());
                // Both limits must be exceeded to stop. Sizes 10 and 9.4 differ by 0.6 pixels and
                // 6.4 percent, so the loop breaks. Sizes 4 and 3.6 differ by only 0.4 pixels and
                // are kept despite an 11 percent gap.
                if (Math.abs(first.getEstimatedModuleSize() - second.getEstimatedModuleSize()) > SIZE_DIFF_LIMIT && difference12 >= SIZE_TOLERANCE) {
                    break;
                }
                for (int k = j + 1; k < size; k++) {
                    FinderPattern third = tempCenters.get(k);
                    if (third == null) continue;
                    float difference23 = (second.getEstimatedModuleSize() - third.getEstimatedModuleSize()) / Math.min(second.getEstimatedModuleSize(), third.getEstimatedModuleSize());
                    if (Math.abs(second.getEstimatedModuleSize() - third.getEstimatedModuleSize()) > SIZE_DIFF_LIMIT && difference23 >= SIZE_TOLERANCE) {
                        break;
                    }

                    // 检查模块数及两条边长是否相近
                    FinderPattern[] trio = {first, second, third};
                    // The array is reordered in place so the corner pattern sits in the middle,
                    // which is the bottom-left, top-left, top-right order FinderPatternInfo reads.
                    ResultPoint.orderBestPatterns(trio);
                    FinderPatternInfo finderInfo = new FinderPatternInfo(trio);
                    float sideA = ResultPoint.distance(finderInfo.getTopLeft(), finderInfo.getBottomLeft());
                    float sideC = ResultPoint.distance(finderInfo.getTopRight(), finderInfo.getBottomLeft());
                    float sideB = ResultPoint.distance(finderInfo.getTopLeft(), finderInfo.getTopRight());
                    // Averages the two legs in modules of first, the trio's largest pattern. Legs
                    // of 210 and 200 pixels at module size 5 give 410 / 10 = 41, inside 9 to 180.
                    // They differ by 10 / 200 = 5 percent, under the 10 percent limit.
                    float angleSum = (sideA + sideB) / (first.getEstimatedModuleSize() * 2.0F);
                    if (angleSum > MAX_ANGLE_SUM || angleSum < MIN_ANGLE_SUM || Math.abs((sideA - sideB) / Math.min(sideA, sideB)) >= 0.1F) {
                        continue;
                    }

                    // 检查三个中心点是否构成直角三角形
                    float sideSum = (float) Math.sqrt((double) sideA * sideA + (double) sideB * sideB);
                    if (Math.abs((sideC - sideSum) / Math.min(sideC, sideSum)) >= 0.1F) {
                        continue;
                    }

                    result.add(trio);
                }
            }
        }

        if (result.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result.toArray(EMPTY_PATTERN_GROUPS);
    }


    public FinderPatternInfo[] detectPatterns(Map<DecodeHintType, ?> hints) throws NotFoundException {
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        BitMatrix image = this.getImage();
        int maxI = image.getHeight();
        int maxJ = image.getWidth();
        // The row step grows with height: 1000 rows give 3000 / 388 = 7. A result under 3, or
        // TRY_HARDER, uses 3.
        int iSkip = (3 * maxI) / 388;
        if (iSkip < 3 || tryHarder) {
            iSkip = 3;
        }
        int[] stateCount = new int[5];
        // stateCount holds the widths of five alternating runs along the current row: dark in
        // states 0, 2 and 4, light in 1 and 3.
        for (int i = iSkip - 1; i < maxI; i += iSkip) {
            FinderPatternFinder.doClearCounts(stateCount);
            int currentState = 0;
            for (int j = 0; j < maxJ; j++) {
                if (image.get(j, i)) {
                    if ((currentState & 1) == 1) {
                        currentState++;
                    }
                    stateCount[currentState]++;
                } else {
                    if ((currentState & 1) == 0) {
                        if (currentState == 4) {
                            // After five runs, widths that pass foundPatternCross are
                            // cross-checked by handlePossibleCenter. If the center is accepted the
                            // counts restart. Otherwise the last three runs shift to the front and
                            // the current light pixel starts the fourth, so an overlapping pattern
                            // is not missed.
                            if (FinderPatternFinder.foundPatternCross(stateCount)) {
                                if (handlePossibleCenter(stateCount, i, j)) {
                                    FinderPatternFinder.doClearCounts(stateCount);
                                    currentState = 0;
                                } else {
                                    FinderPatternFinder.doShiftCounts2(stateCount);
                                    currentState = 3;
                                }
                            } else {
                                FinderPatternFinder.doShiftCounts2(stateCount);
                                currentState = 3;
                            }
                        } else {
                            currentState++;
                            stateCount[currentState]++;
                        }
                    } else {
                        stateCount[currentState]++;
                    }
                }
            }
            // A pattern ending at the right edge has no closing light pixel, so it is checked here
            // with the row width as its end.
            if (FinderPatternFinder.foundPatternCross(stateCount)) {
                handlePossibleCenter(stateCount, i, maxJ);
            }
        }
        FinderPattern[][] patternGroups = this.findPatternGroups();
        List<FinderPatternInfo> result = new ArrayList<>();
        for (FinderPattern[] center : patternGroups) {
            // This is needed for the single group of exactly three centers, which
            // findPatternGroups returns unordered. Accepted triples are already ordered.
            ResultPoint.orderBestPatterns(center);
            result.add(new FinderPatternInfo(center));
        }
        if (result.isEmpty()) {
            return EMPTY_DETECTIONS;
        } else {
            return result.toArray(EMPTY_DETECTIONS);
        }
    }

    public static final class ModuleSizeComparator implements Comparator<FinderPattern>, Serializable {


        /**
         * Sorts largest module size first: a larger center1 gives a negative difference and so
         * returns -1.
         */
        public int compare(FinderPattern center1, FinderPattern center2) {
            double value = center2.getEstimatedModuleSize() - center1.getEstimatedModuleSize();
            if (value < 0.0D) {
                return -1;
            }
            return value > 0.0D ? 1 : 0;
        }
    }
}

package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Locates finder patterns, runs of black/white/black/white/black pixels in roughly 1:1:3:1:1
 * proportion, in a BinaryImage and picks the best three. Candidates accumulate in possibleCenters
 * for the lifetime of the instance.
 */
public class FinderPatternFinder {

    private final BinaryImage image;
    private final List<FinderPattern> possibleCenters;
    private boolean foundMultipleCandidates;
    /**
     * Scratch buffer shared by the cross-check methods. Each of them resets and refills it, so one
     * call's counts are overwritten by the next, and concurrent calls on one instance would
     * clobber each other.
     */
    private final int[] stateCounts;
    private final ResultPointCallback resultCallback;


    public FinderPatternFinder(BinaryImage image,
                               ResultPointCallback resultCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList<>();
        this.stateCounts = new int[5];
        this.resultCallback = resultCallback;
    }

    /**
     * Given a count of pixels in a row of the image that looks like a finder pattern,
     * extract a center of the finder pattern, given the end of this contiguous region
     * of the original count.
     *
     * @param stateCount count of black/white/black/white/black pixels that matches finder
     *                   pattern (e.g. 1 1 3 1 1)
     * @param end        end of possible finder pattern in sequence
     * @return the center of the finder pattern
     */
    private static float centerFromEnd(int[] stateCount, int end) {
        // Worked example: counts 1 1 3 1 1 ending at end=20 put the runs at pixels 13, 14, 15..17,
        // 18, 19. Then 20-1-1 = 18 is just past the center run, and 18 - 3/2 = 16.5 is the middle
        // of that run.
        return (end - stateCount[4] - stateCount[3]) - stateCount[2] / 2.0f;
    }

    /**
     * After finding a possible finder pattern at (x,y), looks along the diagonal through
     * (x,y) to find if the finder pattern also matches there.
     *
     * @param y                         vertical coordinate of possible finder pattern
     * @param x                         horizontal coordinate of possible finder pattern
     * @param maxCount                  maximum reasonable number of pixels in one state
     * @param originalStpatientContexts total pixel count of the pattern first found
     * @return true if diagonal center was found, false if finder appears not to be valid.
     */
    private boolean crossCheckDiagonal(int y, int x, int maxCount, int originalStpatientContexts) {
        // States 2, 1, 0 are filled walking up-left from (x,y), and states 3, 4 walking
        // down-right. The center pixel itself is counted in this first loop.
        int[] stateCount = resetStateCounts();

        // Start counting up, left from center finding black center mass
        int i = 0;
        while (y >= i && x >= i && image.get(x - i, y - i)) {
            stateCount[2]++;
            i++;
        }

        // Hitting the image edge while still inside the black center leaves no room for the outer
        // rings.
        if (y < i || x < i) {
            return false;
        }

        // Continue up, left finding white space
        while (y >= i && x >= i && !image.get(x - i, y - i) && stateCount[1] <= maxCount) {
            stateCount[1]++;
            i++;
        }

        // If already too many pixels in this state, give up
        if (y < i || x < i || stateCount[1] > maxCount) {
            return false;
        }

        // Finally, start counting pixels on left/up diagonal
        while (y >= i && x >= i && image.get(x - i, y - i) && stateCount[0] <= maxCount) {
            stateCount[0]++;
            i++;
        }
        // The outer black run may end at the image edge; only an over-long run is rejected.
        if (stateCount[0] > maxCount) {
            return false;
        }

        int maxI = image.getHeight();
        int maxJ = image.getWidth();
        // Starts at 1 so the center pixel, already counted walking up-left, is not counted again.
        i = 1;
        // Now also count down, right from center
        while (y + i < maxI && x + i < maxJ && image.get(x + i, y + i)) {
            stateCount[2]++;
            i++;
        }
        if (y + i >= maxI || x + i >= maxJ) {
            return false;
        }

        while (y + i < maxI && x + i < maxJ && !image.get(x + i, y + i) && stateCount[3] < maxCount) {
            stateCount[3]++;
            i++;
        }
        if (y + i >= maxI || x + i >= maxJ || stateCount[3] >= maxCount) {
            return false;
        }

        while (y + i < maxI && x + i < maxJ && image.get(x + i, y + i) && stateCount[4] < maxCount) {
            stateCount[4]++;
            i++;
        }
        if (stateCount[4] >= maxCount) {
            return false;
        }

        // If we found a finder-pattern-like section, but its size differs from the original
        // by twice the original or more, assume it's a false positive
        int stpatientContexts = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        // Accepts totals within twice the original. For an original of 14, totals 1..41 pass this
        // check before the ratio test.
        return Math.abs(stpatientContexts - originalStpatientContexts) < 2 * originalStpatientContexts &&
                isFinderRatio(stateCount);
    }

    /**
     * Cross-checks a possible finder pattern along the row {@code centerCol}, starting at
     * position {@code startRow} and counting outwards in both directions.
     *
     * @param startRow                  position in the row where the scan starts
     * @param centerCol                 row to scan
     * @param maxCount                  maximum reasonable number of pixels in one state
     * @param originalStpatientContexts total pixel count of the pattern first found
     * @return center of the pattern along the row, or {@code Float.NaN} if none is found
     */
    private float crossCheckVertical(int startRow,
                                     int centerCol,
                                     int maxCount,
                                     int originalStpatientContexts) {
        // The scan index i is passed as the first (x) argument to image.get, with centerCol as the
        // second, so this walks along x and is bounded by the width.
        final BinaryImage image = this.image;

        int maxRow = image.getWidth();
        int[] stateCount = resetStateCounts();

        // Start counting back from center
        int i = startRow;
        while (i >= 0 && image.get(i, centerCol)) {
            stateCount[2]++;
            i--;
        }
        if (i < 0) {
            return Float.NaN;
        }
        while (i >= 0
                && !image.get(i, centerCol)
                && stateCount[1] <= maxCount) {
            stateCount[1]++;
            i--;
        }
        // If already too many pixels in this state, give up
        if (i < 0 || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i >= 0 && image.get(i, centerCol) && stateCount[0] <= maxCount) {
            stateCount[0]++;
            i--;
        }
        if (stateCount[0] > maxCount) {
            return Float.NaN;
        }

        // Now also count forward from center
        i = startRow + 1;
        while (i < maxRow && image.get(i, centerCol)) {
            stateCount[2]++;
            i++;
        }
        // The center run reached the far edge, so there is no room for the trailing white and
        // black runs.
        if (i == maxRow) {
            return Float.NaN;
        }
        while (i < maxRow && !image.get(i, centerCol) && stateCount[3] < maxCount) {
            stateCount[3]++;
            i++;
        }
        if (i == maxRow || stateCount[3] >= maxCount) {
            return Float.NaN;
        }
        while (i < maxRow && image.get(i, centerCol) && stateCount[4] < maxCount) {
            stateCount[4]++;
            i++;
        }
        if (stateCount[4] >= maxCount) {
            return Float.NaN;
        }

        // If we found a finder-pattern-like section, but its size is 20% or more different than
        // the original, assume it's a false positive
        int stpatientContexts = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        // Example: an original total of 35 accepts only totals 29..41, since 5*|t-35| must stay
        // below 35.
        if (5 * Math.abs(stpatientContexts - originalStpatientContexts) >= originalStpatientContexts) {
            return Float.NaN;
        }

        // Here i is one past the last black pixel of state 4, which is what centerFromEnd expects.
        return isFinderRatio(stateCount) ? centerFromEnd(stateCount, i) : Float.NaN;
    }

    /**
     * Cross-checks a possible finder pattern along the column {@code centerCol}, starting at
     * row {@code startRow} and counting outwards in both directions.
     *
     * @param startRow                  row where the scan starts
     * @param centerCol                 column to scan
     * @param maxCount                  maximum reasonable number of pixels in one state
     * @param originalStpatientContexts total pixel count of the pattern first found
     * @return center of the pattern along the column, or {@code Float.NaN} if none is found
     */
    private float crossCheckHorizontal(int startRow,
                                       int centerCol,
                                       int maxCount,
                                       int originalStpatientContexts) {
        // The scan index i is passed as the second (y) argument to image.get, with centerCol as
        // the x, so this walks along y and is bounded by the height.
        final BinaryImage image = this.image;

        int maxCol = image.getHeight();
        int[] stateCount = resetStateCounts();

        // Start counting up from center
        int i = startRow;
        while (i >= 0 && image.get(centerCol, i)) {
            stateCount[2]++;
            i--;
        }
        if (i < 0) {
            return Float.NaN;
        }
        while (i >= 0 && !image.get(centerCol, i) && stateCount[1] <= maxCount) {
            stateCount[1]++;
            i--;
        }
        // If already too many pixels in this state, give up
        if (i < 0 || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i >= 0 && image.get(centerCol, i) && stateCount[0] <= maxCount) {
            stateCount[0]++;
            i--;
        }
        if (stateCount[0] > maxCount) {
            return Float.NaN;
        }

        // Now also count down from center
        i = startRow + 1;
        while (i < maxCol && image.get(centerCol, i)) {
            stateCount[2]++;
            i++;
        }
        if (i == maxCol) {
            return Float.NaN;
        }
        while (i < maxCol && !image.get(centerCol, i) && stateCount[3] < maxCount) {
            stateCount[3]++;
            i++;
        }
        if (i == maxCol || stateCount[3] >= maxCount) {
            return Float.NaN;
        }
        while (i < maxCol && image.get(centerCol, i) && stateCount[4] < maxCount) {
            stateCount[4]++;
            i++;
        }
        if (stateCount[4] >= maxCount) {
            return Float.NaN;
        }

        // If we found a finder-pattern-like section, but its size is 40% or more different than
        // the original, assume it's a false positive
        int stpatientContexts = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        // Example: an original total of 35 accepts totals 22..48, since 5*|t-35| must stay below
        // 70.
        if (5 * Math.abs(stpatientContexts - originalStpatientContexts) >= 2 * originalStpatientContexts) {
            return Float.NaN;
        }

        return isFinderRatio(stateCount) ? centerFromEnd(stateCount, i) : Float.NaN;
    }

    /**
     * @return estimated number of rows by which to skip ahead for next scan
     */
    private int estimateSkipDistance() {
        // Returns as soon as a second candidate confirmed at least twice is found, and marks
        // foundMultipleCandidates. Later candidates are not examined.
        if (possibleCenters.size() > 1) {
            FinderPattern first = null;
            for (FinderPattern center : possibleCenters) {
                if (center.getCount() >= 2) {
                    if (first == null) {
                        first = center;
                    } else {
                        foundMultipleCandidates = true;
                        // Example: candidates at (100,100) and (300,120) give (200 - 20) / 2 = 90.
                        // The result is negative when the y gap exceeds the x gap, which the
                        // caller then ignores.
                        return (int) (Math.abs(first.getX() - center.getX()) -
                                Math.abs(first.getY() - center.getY())) / 2;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * @param stateCount count of pixels in contiguous sequence in five states
     *                   that should match finder pattern, i.e. 1 1 3 1 1,
     *                   starting with black pixel assumption.
     * @return true iff this looks like a finder pattern that "matches" by ratios
     */
    protected static boolean isFinderRatio(int[] stateCount) {
        int totalFinderSize = 0;
        for (int i = 0; i < 5; i++) {
            int count = stateCount[i];
            // Any empty state rejects the run outright.
            if (count == 0) {
                return false;
            }
            totalFinderSize += count;
        }
        // Needs at least one pixel per module across the seven modules.
        if (totalFinderSize < 7) {
            return false;
        }
        // Example: counts 2 2 6 2 2 give total 14, module 2 and variance limit 1. Each outer run
        // must then be exactly 2, and the center must be 4..8.
        float moduleSize = totalFinderSize / 7.0f;
        float maxVariance = moduleSize / 2.0f;
        // Allow less than 50% variance from 1-1-3-1-1 proportions
        return Math.abs(moduleSize - stateCount[0]) < maxVariance &&
                Math.abs(moduleSize - stateCount[1]) < maxVariance &&
                Math.abs(3.0f * moduleSize - stateCount[2]) < 3.0f * maxVariance &&
                Math.abs(moduleSize - stateCount[3]) < maxVariance &&
                Math.abs(moduleSize - stateCount[4]) < maxVariance;
    }

    /**
     * Returns the shared stateCounts field itself, zeroed, not a new array.
     */
    private int[] resetStateCounts() {
        int[] stateCount = this.stateCounts;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        stateCount[3] = 0;
        stateCount[4] = 0;
        return stateCount;
    }

    /**
     * True only when at least three candidates have been confirmed twice or more and their summed
     * deviation from the average stays within 5% of their total size. detect uses this to stop
     * scanning early.
     */
    private boolean isModuleSizeConsistent() {
        int singletonCount = this.possibleCenters.size();
        float totalModuleSize = 0.0f;
        int centerCount = 0;

        for (FinderPattern center : possibleCenters) {
            // Skip patterns seen fewer than twice
            if (center.getCount() < 2) {
                continue;
            }

            centerCount++;
            totalModuleSize += center.getEstimatedModuleSize();
        }

        if (centerCount < 3) {
            return false;
        }

        // The divisor and the deviation loop both cover every candidate, including those seen only
        // once.
        float average = totalModuleSize / singletonCount;
        float totalDeviation = 0.0f;

        for (FinderPattern center : possibleCenters) {
            totalDeviation += Math.abs(center.getEstimatedModuleSize() - average);
        }
        return totalDeviation <= 0.05f * totalModuleSize;
    }

    /**
     * @return the 3 best {@link FinderPattern}s from our list of candidates: outliers by module
     * size are dropped, then those seen most often and closest to the average module size are kept
     * @throws NotFoundException if 3 such finder patterns do not exist
     */
    private FinderPattern[] selectBestThree() throws NotFoundException {
        // Fewer than three candidates always throws.
        int startSize = possibleCenters.size();
        if (startSize < 3) {
            // Couldn't find enough finder patterns
            throw NotFoundException.getNotFoundInstance();
        }
        float totalModuleSize = 0.0f;
        // Filter outlier possibilities while sorting
        if (startSize > 3) {
            float moduleSizeSum = 0.0f;
            float square = 0.0f;
            for (FinderPattern center : possibleCenters) {
                float size = center.getEstimatedModuleSize();
                moduleSizeSum += size;
                square += size * size;
            }
            float mean = moduleSizeSum / startSize;
            // Population standard deviation, computed from the sum and the sum of squares of the
            // estimated module sizes.
            float stdDev = (float) Math.sqrt(square / startSize - mean * mean);

            Collections.sort(possibleCenters, new DistanceToSizeComparator(mean));
            // The limit is never below 20% of the mean. For example, mean 5 and stdDev 0.5 give
            // limit 1, so only sizes 4..6 survive.
            float limit = Math.max(0.2f * mean, stdDev);
            int i;
            // After a removal, i-- revisits the element that shifted into slot i. Removal stops
            // once three remain, and since the list is sorted farthest-first, the closest three
            // are kept.
            for (i = 0; i < possibleCenters.size() && possibleCenters.size() > 3; i++) {
                FinderPattern center = possibleCenters.get(i);
                if (Math.abs(center.getEstimatedModuleSize() - mean) > limit) {
                    possibleCenters.remove(i);
                    i--;
                }
            }
        }
        if (possibleCenters.size() > 3) {
            for (FinderPattern center : possibleCenters) {
                totalModuleSize += center.getEstimatedModuleSize();
            }
            final float average = totalModuleSize / possibleCenters.size();
            // Orders candidates seen most often first, and among equal counts the one closest to
            // the average first. Everything past the first three is then dropped.
            Collections.sort(possibleCenters, new CountThenAverageComparator(average));
            possibleCenters.subList(3, possibleCenters.size()).clear();
        }
        return new FinderPattern[]{possibleCenters.get(0), possibleCenters.get(1), possibleCenters.get(2)};
    }

    /**
     * Orders by descending count, then by ascending distance to the average. dA is taken from b on
     * purpose, so a closer b sorts first.
     */
    private static final class CountThenAverageComparator
            implements Serializable, Comparator<FinderPattern> {
        private final float average;

        private CountThenAverageComparator(float average) {
            this.average = average;
        }

        @Override
        public int compare(FinderPattern a, FinderPattern b) {
            if (b.getCount() == a.getCount()) {
                float dA = Math.abs(b.getEstimatedModuleSize() - average);
                float dB = Math.abs(a.getEstimatedModuleSize() - average);
                if (dA < dB) {
                    return 1;
                } else if (dA == dB) {
                    return 0;
                } else {
                    return -1;
                }
            }
            return b.getCount() - a.getCount();
        }
    }

    /**
     * Because dA is taken from b, this orders candidates with the farthest from targetSize first.
     */
    private static final class DistanceToSizeComparator implements Serializable, Comparator<FinderPattern> {
        private final float targetSize;

        private DistanceToSizeComparator(float targetSize) {
            this.targetSize = targetSize;
        }

        @Override
        public int compare(FinderPattern a, FinderPattern b) {
            float dA = Math.abs(b.getEstimatedModuleSize() - targetSize);
            float dB = Math.abs(a.getEstimatedModuleSize() - targetSize);
            if (dA < dB) {
                return -1;
            } else if (dA == dB) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Scans the image row by row for finder patterns and returns the best three.
     *
     * @param hints optional hints to detector
     * @return {@link FinderPatternTriple} holding the three best finder patterns, ordered
     * @throws NotFoundException if three finder patterns cannot be found
     */
    final FinderPatternTriple detect(Map<DecodeHintType, ?> hints) throws NotFoundException {
        // Fetch options out of hints
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        boolean pureBarcode = hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE);
        int maxI = image.getHeight();
        int maxJ = image.getWidth();
        // Example: a height of 1000 gives 3000/228 = 13 rows per step. The step is never below 3,
        // and TRY_HARDER forces exactly 3.
        int iSkip = maxI * 3 / 228;
        if (iSkip < 3 || tryHarder) {
            iSkip = 3;
        }

        // Tracks the number of black/white/black/white/black pixels seen so far
        int[] crossCheckStateCount = new int[5];

        boolean done = false;
        // The first row scanned is iSkip-1, not 0.
        int iSkip0 = iSkip - 1;
        for (int i = iSkip0; i < maxI && !done; i += iSkip) {
            // Get a row of black/white values
            crossCheckStateCount[0] = 0;
            crossCheckStateCount[1] = 0;
            crossCheckStateCount[2] = 0;
            crossCheckStateCount[3] = 0;
            crossCheckStateCount[4] = 0;
            // Index 0..4 into crossCheckStateCount. Odd states count white runs and even states
            // count black runs.
            int stateFoundPattern = 0;
            for (int j = 0; j < maxJ; j++) {
                if (image.get(j, i)) {
                    // Black pixel
                    if ((stateFoundPattern & 1) == 1) { // Counting white pixels
                        stateFoundPattern++;
                    }
                    crossCheckStateCount[stateFoundPattern]++;
                } else if ((stateFoundPattern & 1) == 0) { // White pixel while counting black pixels
                    // A white pixel in state 4 closes the fifth run, so the five counts are
                    // complete here.
                    if (stateFoundPattern == 4) { // A winner?
                        if (isFinderRatio(crossCheckStateCount)) {
                            boolean confirmed = handlePossibleCenter(crossCheckStateCount, i, j, pureBarcode);
                            if (confirmed) {
                                if (foundMultipleCandidates) {
                                    done = isModuleSizeConsistent();
                                } else {
                                    int iSkip2 = estimateSkipDistance();
                                    if (iSkip2 > crossCheckStateCount[2]) {
                                        // Jump ahead by the estimated distance and end this row
                                        i += iSkip2 - crossCheckStateCount[2] - 2;
                                        j = maxJ - 1;
                                    }
                                }

                                // Clear state to start looking again
                                crossCheckStateCount[0] = 0;
                                crossCheckStateCount[1] = 0;
                                crossCheckStateCount[2] = 0;
                                crossCheckStateCount[3] = 0;
                                crossCheckStateCount[4] = 0;
                                stateFoundPattern = 0;
                                // After any confirmed center, later rows step by 2.
                                iSkip = 2;
                                continue;
                            }
                            // No, shift counts back by two
                            crossCheckStateCount[0] = crossCheckStateCount[2];
                            crossCheckStateCount[1] = crossCheckStateCount[3];
                            crossCheckStateCount[2] = crossCheckStateCount[4];
                            crossCheckStateCount[3] = 1;
                            crossCheckStateCount[4] = 0;
                        } else { // No, shift counts back by two
                            crossCheckStateCount[0] = crossCheckStateCount[2];
                            crossCheckStateCount[1] = crossCheckStateCount[3];
                            crossCheckStateCount[2] = crossCheckStateCount[4];
                            crossCheckStateCount[3] = 1;
                            crossCheckStateCount[4] = 0;
                        }
                        stateFoundPattern = 3;
                    } else {
                        stateFoundPattern++;
                        crossCheckStateCount[stateFoundPattern]++;
                    }
                } else { // White pixel while counting white pixels
                    crossCheckStateCount[stateFoundPattern]++;
                }
            } // for ...
            // A pattern whose last black run touches the right edge is checked using maxJ as its
            // end.
            if (isFinderRatio(crossCheckStateCount)
                    && handlePossibleCenter(crossCheckStateCount, i, maxJ, pureBarcode)) {
                // The row step becomes the width of the first black run of the confirmed pattern.
                iSkip = crossCheckStateCount[0];
                if (foundMultipleCandidates) {
                    done = isModuleSizeConsistent();
                }
            }
        }

        // Throws NotFoundException when fewer than three candidates were collected.
        FinderPattern[] patternInfo = selectBestThree();
        FinderPatternOrderer.orderBestPatterns(patternInfo);

        return new FinderPatternTriple(patternInfo);
    }


    /**
     * This is called when a horizontal scan finds a possible finder pattern. It cross-checks
     * the pattern vertically, then horizontally, and in pure barcode mode also diagonally,
     * and records the center found.
     *
     * @param stateCount  reading state module counts from horizontal scan of the pattern
     * @param i           row where finder pattern may be found
     * @param j           end of possible finder pattern in row
     * @param pureBarcode true if in "pure barcode" mode
     * @return true if a finder pattern center was confirmed
     */
    protected final boolean handlePossibleCenter(int[] stateCount, int i, int j, boolean pureBarcode) {
        int stpatientContexts = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        // The center is an x position in row i, taken from the horizontal row scan.
        int center = (int) centerFromEnd(stateCount, j);
        float oh;
        // The center run width, stateCount[2], caps every single run in the cross-checks. For
        // example, runs 2 2 6 2 2 give maxCount 6 and total 14.
        float centerI = crossCheckHorizontal(i, center, stateCount[2], stpatientContexts);
        if (!Float.isNaN(centerI)) {
            // centerI is the refined y, found by walking column center. This call walks row
            // centerI and returns the refined x.
            oh = crossCheckVertical(center, (int) centerI, stateCount[2], stpatientContexts);
            if (!Float.isNaN(oh)) {
                if (!pureBarcode || crossCheckDiagonal((int) centerI, (int) oh, stateCount[2], stpatientContexts)) {
                    // The module size is the total over seven modules. For example, a total of 14
                    // gives 2.0.
                    float ocs = stpatientContexts / 7.0f;
                    boolean found = false;
                    for (int index = 0; index < possibleCenters.size(); index++) {
                        FinderPattern center2 = possibleCenters.get(index);
                        // Look for about the same center and module size:
                        if (center2.aboutEquals(ocs, centerI, oh)) {
                            // A near match, per aboutEquals, is replaced in place by its combined
                            // estimate, so list order is kept.
                            possibleCenters.set(index, center2.combineEstimate(centerI, oh, ocs));
                            found = true;
                            break;
                        }
                    }
                    if (!found) {

                        FinderPattern point = new FinderPattern(oh, centerI, ocs);
                        possibleCenters.add(point);
                        if (resultCallback != null) {
                            // The callback fires only for new candidates, not for merges.
                            resultCallback.foundPossibleResultPoint(point);
                        }
                    }
                    // Both merges and new candidates count as confirmed.
                    return true;
                }
            }
        }
        return false;
    }

}
